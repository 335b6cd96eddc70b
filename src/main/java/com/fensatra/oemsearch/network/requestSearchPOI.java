/*
 * POSTs selected entries of the search query list as JSON and returns the response body as raw
 * text. Failures are only logged by the base class.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestSearchPOIAPI;

import java.util.ArrayList;

/**
 * POI 상세 페이지(/search/{poi id}) 의 HTML. queryList 순서는 requestSearchTOP 과 같고,
 * 네 번째 인자는 호출부가 모두 false 로 넘기며 쓰이지 않는다.
 */
public class requestSearchPOI extends requestBase<String> {
    public interface Callback {
        void onSuccess(String result);
    }

    private final Callback callback;

    public requestSearchPOI(String path, Context context, ArrayList<String> queryList, boolean unused, Callback callback) {
        super(String.class);
        this.callback = callback;
        // Eight entries are copied, and missing trailing entries become null through at(). For
        // example, a list of size 10 leaves sel_category_id and Dis null.
        requestSearchPOIAPI poi = new requestSearchPOIAPI();
        poi.ctn = ctn(context);
        poi.Query = at(queryList, 0);
        poi.X = at(queryList, 2);
        poi.Y = at(queryList, 3);
        poi.sr = at(queryList, 4);
        poi.sel_name = at(queryList, 7);
        poi.sel_uj_name = at(queryList, 8);
        poi.sel_category_id = at(queryList, 13);
        poi.Dis = at(queryList, 17);
        send(context, "POST", path, poi);
    }

    @Override
    void onSuccess(String result) {
        callback.onSuccess(result);
    }
}
