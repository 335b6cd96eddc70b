/*
 * A stand-in for Google Play services' Status, the outcome code of a call that on a phone the
 * Google Play services app answers; here the stand-ins in this folder set it (0 is success).
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
