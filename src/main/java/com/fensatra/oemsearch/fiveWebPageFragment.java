/*
 * Hosts a WebView page like eightWebPageFragment, with three differences in behavior. It takes any
 * cached copy of a page before going to the network, and it draws on a hardware layer. A long
 * press drops focus but is not consumed, so the WebView's own long-press handling still runs.
 * Going back from a page whose URL contains termsList pops the fragment back stack instead of
 * stepping back in WebView history. Two helpers send the WebView's traffic through a fixed proxy
 * host and port, or clear that proxy, by way of ProxySettings.
 */
package com.fensatra.oemsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fensatra.oemsearch.hybrid.bridge.WebviewBridge;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewChromeClient;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewClient;
import com.fensatra.oemsearch.hybrid.listener.OnBridgeListener;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;
import com.fensatra.oemsearch.util.ProxySettings;

public class fiveWebPageFragment extends android.app.Fragment implements OnBridgeListener {
    public WebView mWebView;
    public String hash;
    private ProgressBar spinner;
    private boolean loadingFinish;

    /**
     * The URL and firstRun value are stored as arguments and read back in onCreateView, even after
     * recreation.
     */
    public static fiveWebPageFragment newInstance(String url, String firstRun) {
        fiveWebPageFragment fragment = new fiveWebPageFragment();
        Bundle args = new Bundle();
        args.putString("update_webpage", url);
        args.putString("call_update_webpage_method", firstRun);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_webpage_activity, container, false);
        spinner = (ProgressBar) view.findViewById(R.id.progressBar);
        String url = getArguments().getString("update_webpage");
        String firstRun = getArguments().getString("call_update_webpage_method");
        hash = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(), "CTN_IMSI_HASH");
        mWebView = (WebView)view.findViewById(R.id.new_webview_view);
        mWebView.setWebViewClient(new CommonWebviewClient(getActivity(), firstRun, this));
        mWebView.setWebChromeClient(new CommonWebviewChromeClient(getActivity(), mWebView));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
		// network only when nothing is cached, so a changed page can show its old content.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// A hardware layer renders the WebView off-screen on the GPU, which costs memory but gives
		// smoother redraws.
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // From API 15 on, text zoom is fixed at 100 so the system font scale does not resize the
        // page text.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebView.getSettings().setTextZoom(100);
        }

        // Each interface name gets its own bridge instance with this fragment as the listener;
        // JavaScript must be enabled for the page to call them.
        mWebView.addJavascriptInterface(new WebviewBridge(getActivity(), mWebView, this), "HA_NativeIF");
        mWebView.addJavascriptInterface(new WebviewBridge(getActivity(), mWebView, this), "KtNumberService");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(getClass().getSimpleName() + " Mixed contents compatibility_mode");
            // Lets an HTTPS page load some HTTP subresources that API 21 and later block by
            // default.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        // Press and release make the view focusable again and request focus if it has none, which
        // undoes the long-press listener; returning false keeps normal touch handling.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        v.setFocusable(true);
                        if (!v.hasFocus())
                        {
                            v.requestFocus(View.FOCUS_DOWN|View.FOCUS_UP);
                            v.setFocusableInTouchMode(true);
                        }
                        break;
                }
                return false;
            }
        });
        // Long clicks stay enabled and the listener returns false, so once focus is dropped the
        // WebView still runs its default long-press handling.
        mWebView.setLongClickable(true);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setFocusable(false);
                return false;
            }
        });
        mWebView.loadUrl(url);
        // Cleared after the load starts; notifyLoadingFinish sets it to true.
        loadingFinish = false;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                // Destroying the WebView releases its resources; an exception here is only
                // printed.
                mWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getCurrentLocation() {
        // The cast assumes the host activity is MainActivity.
        return ((MainActivity)getActivity()).getCurrentLocation();
    }

    @Override
    public void notifyLoadingFinish(){
        loadingFinish = true;
    }

    public boolean canGo(){
        return mWebView.canGoBack();
    }
    /**
     * For example, on a URL containing termsList with one earlier page in history, the fragment is
     * popped instead of going back to that page. With no history nothing happens, even on a
     * termsList page.
     */
    public void goBack(){
        if (mWebView.canGoBack()) {
            if(mWebView.getUrl().indexOf("termsList")!= -1){
                ((MainActivity)getActivity()).getFragmentManager().popBackStack();
            }else {
                mWebView.goBack();
            }
        }
    }

    public void reloadWeb(String url){
        mWebView.loadUrl(url);
    }

    public void showProgressBar(){
        // Posted to the UI thread because bridge calls may arrive on a background thread, where
        // the spinner must not be touched.
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                spinner.setVisibility(View.VISIBLE);
            }
        });
    }
    public void hideProgressBar(){
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                spinner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public String getHASH() {
        return hash;
    }

    @Override
    public String getQuery() {
        // Returns null on every call, so the bridge gets no query from this fragment.
        return null;
    }

    @Override
    public void closeProgressBar() {
        // Forwards to hideProgressBar, which posts the change to the UI thread.
        hideProgressBar();
    }

    @Override
    public void showProgressBarKT() {
        showProgressBar();
    }

    /**
     * Left empty, so this callback has no effect for this fragment.
     */
    @Override
    public void afterFinish() {

    }

    /**
     * Sends this WebView's traffic through a fixed proxy host and port via ProxySettings.setProxy,
     * also passing the application class name as a string.
     */
    public void proxySet(ProxySettings proxy) {

        ProxySettings.setProxy(mWebView, "203.0.113.40", 11080, "android.app.Application");
    }
    public void proxyRelease(ProxySettings proxy){
        // Clears the proxy with the same host, port and class name that proxySet uses; any failure
        // is printed and ignored.
        try{
            ProxySettings.clearProxyKKPlus(mWebView, "203.0.113.40", 11080, "android.app.Application");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
