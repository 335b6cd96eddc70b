package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestCallEventAPI;

import java.util.ArrayList;

/**
 * 통화 이벤트 전송. query 는 HAReceiver / MainActivity.sendCallEvent 의 순서
 * (0 Query, 1 poi_id, 2 hash, 3 sel_new_addr, 4 sel_name, 5 sel_uj_name, 6 sel_tel, 7 sel_X, 8 sel_Y,
 * 9 sel_addr, 10 sel_category_id, 11 sel_distance, 12 sel_grade, 13 usageType).
 */
public class requestCallEvent extends requestBase<String> {
    public interface Callback {
        void onSuccess(String result);
    }

    private final Callback callback;

    public requestCallEvent(String path, Context context, ArrayList<String> query, Callback callback) {
        super(String.class);
        this.callback = callback;
        // Only indexes 0, 1, 4, 5, 10 and 13 are sent. The other listed positions are ignored.
        requestCallEventAPI event = new requestCallEventAPI();
        // ctn comes from preferences, not from query.
        event.ctn = ctn(context);
        event.Query = at(query, 0);
        event.poi_id = at(query, 1);
        event.sel_name = at(query, 4);
        event.sel_uj_name = at(query, 5);
        event.sel_category_id = at(query, 10);
        event.usageType = at(query, 13);
        send(context, "POST", path, event);
    }

    @Override
    void onSuccess(String result) {
        callback.onSuccess(result);
    }
}
