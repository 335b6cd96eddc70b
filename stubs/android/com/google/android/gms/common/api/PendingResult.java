/*
 * A stand-in for Google Play services' PendingResult, which on a phone waits for the Google
 * Play services app to answer a call; here the answer is worked out when the call is made,
 * and the callback gets it posted on the calling thread's Looper (the main one otherwise), as
 * a callback that arrives later would.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
