/*
 * A stand-in for Google Play services' ResultCallback, which on a phone receives the answer of
 * the Google Play services app to a call; here PendingResult hands it the answer.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
