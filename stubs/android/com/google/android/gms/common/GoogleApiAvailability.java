/*
 * A stand-in for Google Play services' GoogleApiAvailability, which on a phone checks that the
 * Google Play services app is installed and up to date; here the stand-ins in this folder take
 * its place and are always present, so the check answers SUCCESS and no error is one the user
 * could resolve by installing or updating that app.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
