/*
 * POSTs the caller's agreement object as JSON to the given path. Both the parsed result and any
 * failure reason go to the callback.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestTermAgreeAPI;
import com.fensatra.oemsearch.api.requestTermDetailResult;

/** 약관 동의 */
public class requestTermAgree extends requestBase<requestTermDetailResult> {
    public interface Callback {
        void onSuccess(requestTermDetailResult result);
        void onFail(String reason);
    }

    private final Callback callback;

    public requestTermAgree(String path, Context context, requestTermAgreeAPI agree, Callback callback) {
        super(requestTermDetailResult.class);
        this.callback = callback;
        send(context, "POST", path, agree);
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
