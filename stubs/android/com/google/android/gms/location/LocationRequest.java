/*
 * A stand-in for Google Play services' LocationRequest, which on a phone tells the Google Play
 * services app how often and how exactly to fix the location; here LocationServices uses the
 * interval and the priority on the phone's own LocationManager (high accuracy adds GPS to the
 * network provider).
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    long fastestInterval = 600000;
    int priority = 102; // balanced power accuracy

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Stored but never read here; the library uses it to cap how often updates arrive.
     */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
