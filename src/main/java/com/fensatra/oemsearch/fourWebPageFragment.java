/*
 * Creates the shared link web screen from an address and an optional after-load script. It can
 * later load another URL into the same WebView on the UI thread.
 */
package com.fensatra.oemsearch;

import android.os.Bundle;

public class fourWebPageFragment extends linkWebPageFragment {

    public static fourWebPageFragment newInstance(String url, String firstRun) {
        fourWebPageFragment fragment = new fourWebPageFragment();
        Bundle args = new Bundle();
        args.putString("update_webpage", url);
        args.putString("call_update_webpage_method", firstRun);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posted to the UI thread because WebView calls must run there. It needs the fragment
     * attached, since getActivity() is null otherwise.
     */
    public void closeAndRun(final String firstRun) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(firstRun);
            }
        });
    }
}
