/*
 * POSTs the given gateway request as JSON to the caller's path or address and passes the parsed
 * result to the callback.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestGCM;
import com.fensatra.oemsearch.api.requestGCMResult;

/** 푸시 게이트웨이 등록/해지 (호출부가 준 게이트웨이 주소로) */
public class registerFCM extends requestBase<requestGCMResult> {
    public interface Callback {
        void onSuccess(requestGCMResult result);
    }

    private final Callback callback;

    public registerFCM(Context context, requestGCM gcm, String url, Callback callback) {
        super(requestGCMResult.class);
        this.callback = callback;
        // Creating the object sends the request. Failures are only logged by the base class.
        send(context, "POST", url, gcm);
    }

    @Override
    void onSuccess(requestGCMResult result) {
        callback.onSuccess(result);
    }
}
