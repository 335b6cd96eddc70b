/*
 * POSTs with no body to /search/token, so the server sees only the header values. The result or
 * failure is forwarded to the callback.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestTokenResult;

/** 인증 토큰 발급 (헤더의 ctn, hash 로) */
public class requestToken extends requestBase<requestTokenResult> {
    public interface Callback {
        void onSuccess(requestTokenResult result);
        void onFail(String reason);
    }

    private final Callback callback;

    public requestToken(Context context, Callback callback) {
        super(requestTokenResult.class);
        this.callback = callback;
        // Constructing the object starts the request.
        send(context, "POST", "/search/token", null);
    }

    @Override
    void onSuccess(requestTokenResult result) {
        callback.onSuccess(result);
    }

    @Override
    void onFail(String reason) {
        callback.onFail(reason);
    }
}
