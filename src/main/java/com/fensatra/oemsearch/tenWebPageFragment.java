/*
 * Creates the shared link web screen with a page address and an optional script that the web
 * client runs once after the first page finishes.
 */
package com.fensatra.oemsearch;

import android.os.Bundle;

public class tenWebPageFragment extends linkWebPageFragment {

    public static tenWebPageFragment newInstance(String url, String firstRun) {
        tenWebPageFragment fragment = new tenWebPageFragment();
        Bundle args = new Bundle();
        args.putString("update_webpage", url);
        args.putString("call_update_webpage_method", firstRun);
        fragment.setArguments(args);
        return fragment;
    }
}
