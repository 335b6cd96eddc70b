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

    public requestSearchTOP(String path, Context context, ArrayList<String> q, boolean unused, Callback callback) {
        super(String.class);
        this.callback = callback;
        if (path.endsWith("/theme")) {
            requestSearchThemeAPI t = new requestSearchThemeAPI();
            t.ctn = ctn(context);
            t.Query = at(q, 0);
            t.X = at(q, 2);
            t.Y = at(q, 3);
            t.sr = at(q, 4);
            t.SEL_NEW_ADDR = at(q, 6);
            t.SEL_NAME = at(q, 7);
            t.SEL_UJ_NAME = at(q, 8);
            t.SEL_TEL = at(q, 9);
            t.SEL_X = at(q, 10);
            t.SEL_Y = at(q, 11);
            t.SEL_ADDR = at(q, 12);
            t.SEL_CATEGORY_ID = at(q, 13);
            t.SEL_DISTANCE = at(q, 14);
            t.r = at(q, 16);
            t.Dis = at(q, 17);
            send(context, "POST", path, t);
        } else {
            requestTopData t = new requestTopData();
            t.ctn = ctn(context);
            t.Query = at(q, 0);
            t.X = at(q, 2);
            t.Y = at(q, 3);
            t.sr = at(q, 4);
            t.sel_name = at(q, 7);
            t.sel_uj_name = at(q, 8);
            t.sel_category_id = at(q, 13);
            t.r = at(q, 16);
            t.Dis = at(q, 17);
            send(context, "POST", path, t);
        }
    }

    @Override
    void onSuccess(String result) {
        callback.onSuccess(result);
    }
}
