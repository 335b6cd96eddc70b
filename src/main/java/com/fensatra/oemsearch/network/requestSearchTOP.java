/*
 * Builds one of two request bodies from the shared query list, depending on the path, then POSTs
 * it. The HTML text goes to the callback, and failures stay in the base class log.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestSearchThemeAPI;
import com.fensatra.oemsearch.api.requestTopData;

import java.util.ArrayList;

/**
 * 검색 결과 페이지(/search/top) 와 테마 페이지(/search/theme) 의 HTML.
 * queryList 는 MainActivity 의 순서 (0 Query, 1 POI_ID, 2 X, 3 Y, 4 sr, 5 hash, 6 sel_new_addr, 7 sel_name,
 * 8 sel_uj_name, 9 sel_tel, 10 sel_X, 11 sel_Y, 12 sel_addr, 13 sel_category_id, 14 sel_distance, 15 sel_grade,
 * 16 r, 17 Dis). 네 번째 인자는 호출부가 모두 false 로 넘기며 쓰이지 않는다.
 */
public class requestSearchTOP extends requestBase<String> {
    public interface Callback {
        void onSuccess(String result);
    }

    private final Callback callback;

    public requestSearchTOP(String path, Context context, ArrayList<String> queryList, boolean unused, Callback callback) {
        super(String.class);
        this.callback = callback;
        // Only the path suffix picks the body. "/search/theme" builds the theme body, while
        // "/search/top" or any other path builds the top body.
        if (path.endsWith("/theme")) {
            // The theme body uses upper-case SEL_ names and also carries SEL_NEW_ADDR, SEL_TEL,
            // SEL_X, SEL_Y, SEL_ADDR and SEL_DISTANCE from indexes 6, 9 to 12 and 14.
            requestSearchThemeAPI theme = new requestSearchThemeAPI();
            theme.ctn = ctn(context);
            theme.Query = at(queryList, 0);
            theme.X = at(queryList, 2);
            theme.Y = at(queryList, 3);
            theme.sr = at(queryList, 4);
            theme.SEL_NEW_ADDR = at(queryList, 6);
            theme.SEL_NAME = at(queryList, 7);
            theme.SEL_UJ_NAME = at(queryList, 8);
            theme.SEL_TEL = at(queryList, 9);
            theme.SEL_X = at(queryList, 10);
            theme.SEL_Y = at(queryList, 11);
            theme.SEL_ADDR = at(queryList, 12);
            theme.SEL_CATEGORY_ID = at(queryList, 13);
            theme.SEL_DISTANCE = at(queryList, 14);
            theme.r = at(queryList, 16);
            theme.Dis = at(queryList, 17);
            send(context, "POST", path, theme);
        } else {
            // The top body copies only the query, X, Y, sr, the two name fields, the category, r
            // and Dis. Indexes 1, 5 and 15 are sent by neither branch.
            requestTopData top = new requestTopData();
            top.ctn = ctn(context);
            top.Query = at(queryList, 0);
            top.X = at(queryList, 2);
            top.Y = at(queryList, 3);
            top.sr = at(queryList, 4);
            top.sel_name = at(queryList, 7);
            top.sel_uj_name = at(queryList, 8);
            top.sel_category_id = at(queryList, 13);
            top.r = at(queryList, 16);
            top.Dis = at(queryList, 17);
            send(context, "POST", path, top);
        }
    }

    @Override
    void onSuccess(String result) {
        callback.onSuccess(result);
    }
}
