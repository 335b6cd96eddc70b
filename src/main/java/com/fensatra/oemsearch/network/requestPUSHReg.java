/*
 * Registers a push token by POSTing a one-key JSON object to /search/push/registration. Success or
 * failure reaches the callback on the main thread.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestPUSHRegResult;

import java.util.Collections;

/** 푸시 토큰을 서버에 등록 */
public class requestPUSHReg extends requestBase<requestPUSHRegResult> {
    public interface Callback {
        void onSuccess(requestPUSHRegResult result);
        void onFail(String reason);
    }

    private final Callback callback;

    public requestPUSHReg(Context context, String token, Callback callback) {
        super(requestPUSHRegResult.class);
        this.callback = callback;
        send(context, "POST", "/search/push/registration", Collections.singletonMap("token", token));
    }

    @Override
    void onSuccess(requestPUSHRegResult result) {
        callback.onSuccess(result);
    }

    @Override
    void onFail(String reason) {
        callback.onFail(reason);
    }
}
