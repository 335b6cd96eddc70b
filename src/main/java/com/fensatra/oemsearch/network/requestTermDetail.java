/*
 * Fetches the given path with a GET, parses the reply into the result class, and forwards success
 * or the failure reason to the callback.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestTermDetailResult;

/** 약관 본문 조회 */
public class requestTermDetail extends requestBase<requestTermDetailResult> {
    public interface Callback {
        void onSuccess(requestTermDetailResult result);
        void onFail(String reason);
    }

    private final Callback callback;

    public requestTermDetail(String path, Context context, Callback callback) {
        super(requestTermDetailResult.class);
        this.callback = callback;
        // The path is relative to the stored server address unless it already starts with http.
        send(context, "GET", path, null);
    }

    @Override
    void onSuccess(requestTermDetailResult result) {
        callback.onSuccess(result);
    }

    @Override
    void onFail(String reason) {
        callback.onFail(reason);
    }
}
