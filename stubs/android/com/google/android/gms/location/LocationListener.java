/*
 * A stand-in for Google Play services' fused LocationListener, which on a phone receives the
 * locations that the Google Play services app fuses; here LocationServices.FusedLocationApi
 * passes on those of the phone's own LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
