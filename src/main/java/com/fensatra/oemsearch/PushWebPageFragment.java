/*
 * Opens a push link in the shared link web screen, with no script set to run after loading.
 */
package com.fensatra.oemsearch;

import android.os.Bundle;

import java.util.ArrayList;

public class PushWebPageFragment extends linkWebPageFragment {

    /*
     * query 2번: 푸시 링크(ILNK, BTN1LNK, BTN2LNK)
     */
    public static PushWebPageFragment newInstance(ArrayList<String> query) {
        PushWebPageFragment fragment = new PushWebPageFragment();
        Bundle args = new Bundle();
        // A list with fewer than three entries throws here.
        args.putString("update_webpage", query.get(2));
        fragment.setArguments(args);
        return fragment;
    }
}
