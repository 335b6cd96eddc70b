/*
 * Hosts a web page in an Android Fragment, built like the other page fragments but with
 * cache-first loading, a hardware layer and normal long-press behaviour. newInstance stores the
 * URL and firstRun value, and onCreateView reads them, configures the WebView, adds two bridges
 * and loads the page. The fragment is the OnBridgeListener passed to the bridges and the WebView
 * client. Its navigation and UI methods post their work to the UI thread: reloadWeb, closeAndRun,
 * the spinner toggles and checkBackandfinish. checkBackandfinish removes child views, goes back,
 * or pops the fragment once history runs out, and saveCapture and the proxy methods act directly
 * on the WebView.
 */
package com.fensatra.oemsearch;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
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

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class thirdWebPageFragment extends Fragment implements OnBridgeListener{
    /**
     * Assigned in onCreateView; methods that touch it, apart from onDestroy and saveCapture,
     * assume it is non-null.
     */
    public WebView mWebView;
    /**
     * False once loading starts and true after notifyLoadingFinish.
     */
    private boolean loadingFinish;
    private ProgressBar spinner;
    /**
     * Read from the CTN_IMSI_HASH preference when the view is created and returned by getHASH.
     */
    public String hash;


    /**
     * Arguments persist across framework recreation; onCreateView reads them under the same keys.
     */
    public static thirdWebPageFragment newInstance(String url, String firstRun) {
        thirdWebPageFragment fragment = new thirdWebPageFragment();
        Bundle args = new Bundle();
        args.putString("update_webpage", url);
        args.putString("call_update_webpage_method", firstRun);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Needed by the framework to recreate the fragment; use newInstance so arguments are set.
     */
    public thirdWebPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.new_webpage_activity, container, false);
        Log.d("third","thirdWebPageFragment");
        spinner = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // getArguments() is null unless the fragment came from newInstance.
        String url =  getArguments().getString("update_webpage");
        String firstRun =  getArguments().getString("call_update_webpage_method");
        hash = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(),"CTN_IMSI_HASH");

        mWebView = (WebView) rootView.findViewById(R.id.new_webview_view);

        mWebView.setWebViewClient(new CommonWebviewClient(getActivity(), firstRun, this));
        mWebView.setWebChromeClient(new CommonWebviewChromeClient(getActivity(), mWebView));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Uses a cached copy whenever one exists, even if it has expired, and goes to the network
        // only when nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Draws the WebView into a hardware texture layer.
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Text scale is fixed at 100 percent above ICE_CREAM_SANDWICH, ignoring the system font
        // size.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebView.getSettings().setTextZoom(100);
        }

        // Both bridges share the same arguments but have separate instances and JavaScript names;
        // registering them before loadUrl matters because injected objects appear only in pages
        // loaded afterwards.
        mWebView.addJavascriptInterface(new WebviewBridge(getActivity(), mWebView, this), "HA_NativeIF");
        mWebView.addJavascriptInterface(new WebviewBridge(getActivity(), mWebView, this), "KtNumberService");


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(this.getClass().getSimpleName() + " Mixed contents compatibility_mode");
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);    // api21 Mixed contents COMPATIBILITY MODE
        }

        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        // Returns false so the WebView keeps handling every touch; down and up make the view
        // focusable and take focus if it lacks it.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        v.setFocusable(true);
                        if(!v.hasFocus()) {
                            v.requestFocus(View.FOCUS_UP | View.FOCUS_DOWN);
                            v.setFocusableInTouchMode(true);
                        }
                        break;
                }
                return false;
            }
        });
        // Long clicks stay enabled, and the listener returns false, so the WebView's own
        // long-press handling still runs.
        mWebView.setLongClickable(true);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Only logs key events; returning false leaves them to the WebView, including the back
        // key.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("third", "keyCode " + keyCode +  " keyEvent " + event);
                return false;
            }
        });

        mWebView.loadUrl(url);
        loadingFinish = false;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();    // Always call the superclass
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("third","onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if(mWebView != null){
                mWebView.destroy();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String[] getCurrentLocation() {
        // The host must be a MainActivity; otherwise the cast throws ClassCastException.
        return ((MainActivity)getActivity()).getCurrentLocation();
    }

    @Override
    public void afterFinish() {
    }

    @Override
    public void notifyLoadingFinish() {
        loadingFinish = true;
    }

    public boolean canGo(){
        return mWebView.canGoBack();
    }


    public void goBack(){
        Log.d("third","goBack()");
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }
    }

    /**
     * Posted to the UI thread, so callers on any thread can trigger the load; it happens after
     * this method returns.
     */
    public void reloadWeb(final String targetUrl){

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(targetUrl);
            }
        });
    }

    /**
     * Loads the firstRun string as a URL, on the UI thread, the same way reloadWeb does.
     */
    public void closeAndRun(final String firstRun){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(firstRun);
            }
        });
    }

    public void showProgressBar(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Errors while changing visibility are logged and do not escape the posted task.
                try {
                    spinner.setVisibility(View.VISIBLE);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideProgressBar(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    spinner.setVisibility(View.GONE);
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One back step per call, run on the UI thread. For history A then B with no child views, the
     * first call returns to A and the next finds no history and pops this fragment.
     */
    public void checkBackandfinish(){
        Log.d("third","checkBackandfinish()");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If anything has been added as a child of the WebView, this call only removes
                // those children and does not navigate.
                if (mWebView.getChildCount() > 0) {
                    Log.d("third", "checkBackandfinish 1 ");
                    mWebView.removeAllViews();
                }else {
                    Log.d("third", "checkBackandfinish 2 ");
                    if(mWebView.canGoBack()) {
                        Log.d("third", "checkBackandfinish 3 ");
                        mWebView.goBack();
                    }else {
                        // With no history left, the list is only logged before the fragment
                        // manager pops the top back-stack entry.
                        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
                        for(int i = 0 ; i < mWebBackForwardList.getSize(); i++)
                        {
                            Log.d("history", mWebBackForwardList.getItemAtIndex(i).getTitle() + " " + mWebBackForwardList.getItemAtIndex(i).getUrl());
                        }
                        Log.d("third", "checkBackandfinish 4 ");
                        getActivity().getFragmentManager().popBackStack();
                    }
                }
            }
        });
    }

    /**
     * Writes the visible WebView as a JPEG file; does nothing when mWebView is null.
     */
    public void saveCapture() {
        if ( mWebView != null ) {
            mWebView.buildDrawingCache();
            // getDrawingCache can return null, for example for a view that has not been laid out,
            // and then no file is written.
            Bitmap captureView = mWebView.getDrawingCache();

            if ( captureView != null ) {
                FileOutputStream fos = null;

                try {
                    // Each call overwrites capture.jpeg at the root of external storage.
                    fos = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/capture.jpeg");

                    // Quality 100 is the highest JPEG quality, giving the largest file.
                    captureView.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not a bitmap was produced, freeing the cache built above.
            mWebView.destroyDrawingCache();
        }
    }
    @Override
    public String getHASH() {
        return hash;
    }

    @Override
    public String getQuery() {
        return null;
    }

    @Override
    public void closeProgressBar() {
        hideProgressBar();
    }

    @Override
    public void showProgressBarKT() {
        showProgressBar();
    }

    public void proxySet(ProxySettings proxy){
        // Routes the WebView through ProxySettings.setProxy with the host, port and class name
        // given here; unlike proxyRelease, exceptions are not caught.
        ProxySettings.setProxy(mWebView, "203.0.113.40", 11080, "android.app.Application");

    }

    public void proxyRelease(ProxySettings proxy){
        try {
            Logger.d("proxy release proxyRelease");
            // Clears the proxy set by proxySet, passing the same host, port and class name;
            // failures are only logged.
            ProxySettings.clearProxyKKPlus(mWebView, "203.0.113.40", 11080, "android.app.Application");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
