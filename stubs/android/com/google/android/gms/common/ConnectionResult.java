/*
 * A stand-in for Google Play services' ConnectionResult, which on a phone tells how connecting
 * to the Google Play services app went; here the connection is made in this process and
 * cannot fail, so only SUCCESS is ever handed out.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
