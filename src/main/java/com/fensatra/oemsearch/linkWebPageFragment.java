/*
 * Shows one page in a WebView and lets that page talk to the app. onCreateView reads the address
 * and optional script from the fragment arguments. It then configures the WebView with
 * CommonWebviewClient, which reports back through this class as OnBridgeListener, and registers
 * the bridge objects before loading the page. The client drives the spinner through
 * showProgressBarKT and closeProgressBar, and flags completion through notifyLoadingFinish.
 * Subclasses only add factory methods and extra loaders that use the shared mWebView.
 */
package com.fensatra.oemsearch;

import android.app.Fragment;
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

/**
 * 링크 하나를 loadUrl 로 여는 WebView 화면 (fourWebPageFragment, tenWebPageFragment, PushWebPageFragment 가 함께 쓴다).
 * 인자: update_webpage (주소), call_update_webpage_method (페이지 로딩 후 실행할 initFunction, 없으면 null)
 */
public abstract class linkWebPageFragment extends Fragment implements OnBridgeListener {
    /**
     * Public so subclasses such as fourWebPageFragment can load into it. It stays null until
     * onCreateView runs.
     */
    public WebView mWebView;
    /**
     * Set by notifyLoadingFinish when the web client reports a finished page, and reset to false
     * after loadUrl in onCreateView.
     */
    private boolean loadingFinish;
    private ProgressBar spinner;
    /**
     * Read from CTN_IMSI_HASH on each onCreateView and returned by getHASH.
     */
    public String hash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_webpage_activity, container, false);
        spinner = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Both arguments come from the subclass newInstance methods. call_update_webpage_method is
        // null when it is not set, as in PushWebPageFragment.
        String url = getArguments().getString("update_webpage");
        String firstRun = getArguments().getString("call_update_webpage_method");
        hash = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(), "CTN_IMSI_HASH");

        mWebView = (WebView) rootView.findViewById(R.id.new_webview_view);
        // Passing this as listener lets the client show the spinner on page start, hide it on
        // finish, and then run firstRun once.
        mWebView.setWebViewClient(new CommonWebviewClient(getActivity(), firstRun, this));
        mWebView.setWebChromeClient(new CommonWebviewChromeClient(getActivity(), mWebView));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 100 percent stops the system font size from scaling the page text.
            mWebView.getSettings().setTextZoom(100);
        }

        // Two separate bridge instances are registered so scripts can call either global name.
        // Both get this fragment as their listener.
        mWebView.addJavascriptInterface(new WebviewBridge(getActivity(), mWebView, this), "HA_NativeIF");
        mWebView.addJavascriptInterface(new WebviewBridge(getActivity(), mWebView, this), "KtNumberService");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(this.getClass().getSimpleName() + " Mixed contents compatibility_mode");
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources such as images,
            // which are blocked by default from Lollipop on.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        // Focus is requested again on each down or up touch so that fields in the page can take
        // keyboard input. Returning false lets the WebView still handle the touch itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        v.setFocusable(true);
                        if (!v.hasFocus()) {
                            v.requestFocus(View.FOCUS_UP | View.FOCUS_DOWN);
                            v.setFocusableInTouchMode(true);
                        }
                        break;
                }
                return false;
            }
        });
        mWebView.setLongClickable(false);
        // Consuming the long click and dropping focusability suppresses the WebView's own
        // long-press handling. The next touch makes the view focusable again.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setFocusable(false);
                return true;
            }
        });

        // The finish callback is posted to the main thread later, so clearing loadingFinish after
        // loadUrl still happens before it is set.
        mWebView.loadUrl(url);
        loadingFinish = false;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the WebView's native resources. Exceptions are only printed so that
        // teardown continues.
        try {
            if (mWebView != null) {
                mWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getCurrentLocation() {
        // The cast requires the hosting activity to be MainActivity whenever location is asked
        // for.
        return ((MainActivity) getActivity()).getCurrentLocation();
    }

    /**
     * Empty hook that the web client calls after each finished page. Subclasses may override it.
     */
    @Override
    public void afterFinish() {
    }

    @Override
    public void notifyLoadingFinish() {
        loadingFinish = true;
    }

    public boolean canGo() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * Posts loadUrl to the UI thread so this can be called from any thread.
     */
    public void reloadWeb(final String targetUrl) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(targetUrl);
            }
        });
    }

    /**
     * Posted so it works from any thread. The spinner exists only after onCreateView.
     */
    public void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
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
}
