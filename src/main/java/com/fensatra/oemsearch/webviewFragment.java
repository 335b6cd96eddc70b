/*
 * Shows the main search page: it builds a WebView from the query list given to newInstance,
 * fetches HTML for "/search/" plus the list's second entry through one of two request classes, and
 * loads that HTML with a server base URL so relative links resolve. Windows the page opens go to a
 * second WebView, mWebView2, through the chrome client, and back-key handling removes those before
 * it walks back through history. Page scripts call back into this fragment through two JavaScript
 * bridge objects via OnBridgeListener for location, hash, query and spinner control. queryList and
 * hash are set in onCreateView, so those callbacks rely on it having run.
 */
package com.fensatra.oemsearch;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fensatra.oemsearch.defines.Defines;
import com.fensatra.oemsearch.hybrid.bridge.WebviewBridge;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewChromeClient;
import com.fensatra.oemsearch.hybrid.client.CommonWebviewClient;
import com.fensatra.oemsearch.hybrid.listener.OnBridgeListener;
import com.fensatra.oemsearch.network.requestSearchPOI;
import com.fensatra.oemsearch.network.requestSearchTOP;
import com.fensatra.oemsearch.util.Logger;
import com.fensatra.oemsearch.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * 메인 검색뷰: MainActivity 의 query(1번 POI_ID)로 서버에서 받은 페이지를 보여준다.
 */
public class webviewFragment extends Fragment implements OnBridgeListener {
    public WebView mWebView;
    public WebView mWebView2;
    /**
     * Read from preferences without decoding in onCreateView and returned as is to page scripts by
     * getHASH.
     */
    public String hash;
    private ProgressBar spinner;
    /**
     * False once a load is started and true only after the bridge calls notifyLoadingFinish.
     */
    private boolean loadingFinish;
    /**
     * Index 1 is the POI id put into the request path and index 7 is what getQuery returns, so the
     * list needs at least eight entries.
     */
    private ArrayList<String> queryList;

    /**
     * The list goes into the arguments bundle under "Query", the same key onCreateView reads, so
     * it survives the fragment being recreated.
     */
    public static webviewFragment newInstance(ArrayList<String> query) {
        webviewFragment fragment = new webviewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("Query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_webpage_activity, container, false);
        spinner = (ProgressBar) view.findViewById(R.id.progressBar);
        queryList = getArguments().getStringArrayList("Query");
        // Read before the bridges are created, so getHASH has a value by the time page scripts can
        // call it.
        hash = PreferenceUtil.getStringNoEncodingSharedPreference(getActivity(), "CTN_IMSI_HASH");

        mWebView = (WebView) view.findViewById(R.id.new_webview_view);
        mWebView2 = (WebView) view.findViewById(R.id.webview_view2);

        // Allowing script-opened and multiple windows makes the WebView ask the chrome client for
        // new windows, and that client is given mWebView2 to hold them.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(getClass().getSimpleName() + " Mixed contents compatibility_mode");
            // Compatibility mode lets some insecure subresources load on a secure page; the setter
            // exists only from Lollipop, hence the version check.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebViewClient(new CommonWebviewClient(getActivity(), null, this));
        mWebView.setWebChromeClient(new CommonWebviewChromeClient(getActivity(), mWebView2));
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Text zoom fixed at 100 percent keeps the system font-size setting from rescaling the
            // page layout.
            mWebView.getSettings().setTextZoom(100);
        }
        // Two separate bridge instances, each bound to this fragment and mWebView, so scripts
        // using either global name reach the same callbacks.
        mWebView.addJavascriptInterface(new WebviewBridge(getActivity(), mWebView, this), "HA_NativeIF");
        mWebView.addJavascriptInterface(new WebviewBridge(getActivity(), mWebView, this), "KtNumberService");

        mWebView.requestFocus();
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        // Each press and release makes sure the view holds focus so page input fields can take the
        // keyboard; returning false still lets the WebView handle the touch itself.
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
        mWebView.setLongClickable(true);
        // Returning true consumes the long press, so the WebView's default long-press handling
        // such as text selection never starts.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The fetch is asynchronous; loadingFinish is then reset so the new page counts as not yet
        // reported loaded.
        loadPage();
        loadingFinish = false;
        return view;
    }

    /*
     * "/search/" + POI_ID 페이지를 서버에 요청해서 보여준다. top, theme 는 검색 요청, 그 외는 POI 요청
     */
    private void loadPage() {
        // Example: index 1 "1001" gives "/search/1001" and goes to requestSearchPOI, while "top"
        // or "theme" go to requestSearchTOP.
        final String url = "/search/" + queryList.get(1);
        if (url.equals("/search/top") || url.equals("/search/theme")) {
            // On success the HTML string is loaded with a base chosen by Defines.Commercial; this
            // branch uses the fixed top path as base for both top and theme.
            new requestSearchTOP(url, getActivity(), queryList, false, new requestSearchTOP.Callback() {
                @Override
                public void onSuccess(String result) {
                    if (Defines.Commercial) {
                        mWebView.loadDataWithBaseURL("https://poi.contact.example:443/poi/search/top", result, "text/html", "charset=utf-8", null);
                    } else {
                        mWebView.loadDataWithBaseURL("http://203.0.113.41/poi/search/top", result, "text/html", "charset=utf-8", null);
                    }
                }
            });
        } else {
            new requestSearchPOI(url, getActivity(), queryList, false, new requestSearchPOI.Callback() {
                @Override
                public void onSuccess(String result) {
                    if (Defines.Commercial) {
                        // The base is the server prefix plus the same path, so links and scripts
                        // in the returned HTML resolve as if the page were served from that path.
                        mWebView.loadDataWithBaseURL("https://poi.contact.example:443/poi" + url, result, "text/html", "charset=utf-8", null);
                    } else {
                        mWebView.loadDataWithBaseURL("http://203.0.113.41/poi" + url, result, "text/html", "charset=utf-8", null);
                    }
                }
            });
        }
    }

    /**
     * Replaces the list before fetching, so the new request and later getQuery calls both use the
     * new values.
     */
    public void reloadWeb(ArrayList<String> query) {
        queryList = query;
        loadPage();
    }

    /*
     * 페이지가 연 새창(mWebView2 의 자식)을 모두 닫는다.
     */
    public void removePopup() {
        // Clears every popup window at once, unlike the back key, which removes only the newest.
        mWebView2.removeAllViews();
        mWebView2.setVisibility(View.GONE);
    }

    /*
     * 백키: 새창이 있으면 닫고, 없으면 이전 페이지, 이전 페이지가 없으면 앱 종료
     */
    public void backkeyProcess() {
        // Run on the UI thread because WebView and view-tree calls must happen there, and callers
        // may be on a bridge thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = mWebView2.getChildCount();
                if (count > 0) {
                    // Only the newest popup is removed; when count was 1 the container is now
                    // empty and is hidden.
                    mWebView2.removeViewAt(count - 1);
                    if (count == 1) {
                        mWebView2.setVisibility(View.GONE);
                    }
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // finishAndRemoveTask also drops the task from the recents list; before
                        // Lollipop the activity is only finished.
                        getActivity().finishAndRemoveTask();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    public void closeAndRun(final String firstRun) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loads the given string as a URL in the main WebView, posted to the UI thread.
                mWebView.loadUrl(firstRun);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                // Only the main WebView is destroyed; any exception is printed and swallowed so
                // teardown continues.
                mWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getCurrentLocation() {
        // Casts the host activity, so this bridge call works only while the fragment is attached
        // to MainActivity.
        return ((MainActivity) getActivity()).getCurrentLocation();
    }

    @Override
    public void notifyLoadingFinish() {
        loadingFinish = true;
    }

    public void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The try catches any exception from the visibility change, such as spinner not
                // yet being set before onCreateView, and only prints it.
                try {
                    spinner.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    spinner.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void afterFinish() {
    }

    @Override
    public String getHASH() {
        return hash;
    }

    @Override
    public String getQuery() {
        // Returns index 7 of the current query list; a shorter list throws
        // IndexOutOfBoundsException.
        return queryList.get(7);
    }

    @Override
    public void closeProgressBar() {
        // Bridge-facing names that only delegate to the UI-thread spinner methods.
        hideProgressBar();
    }

    @Override
    public void showProgressBarKT() {
        showProgressBar();
    }
}
