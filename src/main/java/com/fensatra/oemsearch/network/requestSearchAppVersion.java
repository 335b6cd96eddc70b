/*
 * Fetches the latest app version with a bodyless GET and returns the parsed result together with
 * the caller's mode.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestAppVersionResult;

/** 최신 앱 버전 조회 */
public class requestSearchAppVersion extends requestBase<requestAppVersionResult> {
    public interface Callback {
        void onSuccess(requestAppVersionResult result, int mode);
    }

    private final Callback callback;
    /**
     * mode is never sent. It is stored and echoed back so one callback can tell which check
     * started the request.
     */
    private final int mode;

    public requestSearchAppVersion(String path, Context context, int mode, Callback callback) {
        super(requestAppVersionResult.class);
        this.callback = callback;
        this.mode = mode;
        send(context, "GET", path, null);
    }

    @Override
    void onSuccess(requestAppVersionResult result) {
        callback.onSuccess(result, mode);
    }
}
