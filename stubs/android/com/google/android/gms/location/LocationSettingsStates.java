/*
 * A stand-in for Google Play services' LocationSettingsStates, which on a phone tells which
 * location providers the Google Play services app found usable; here they are the phone's own
 * GPS and network providers as LocationManager reports them.
 */
package com.google.android.gms.location;

public final class LocationSettingsStates {
    /**
     * These are public fields here, where Play services offers isGpsUsable() and
     * isNetworkLocationUsable() instead.
     */
    public final boolean gpsUsable;
    public final boolean networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }
}
