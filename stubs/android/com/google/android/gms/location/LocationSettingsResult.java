/*
 * A stand-in for Google Play services' LocationSettingsResult, the Google Play services app's
 * answer on a phone to whether the location settings suit a request; here
 * LocationServices.SettingsApi makes it from the phone's own location providers.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult {
    private final Status status;
    private final LocationSettingsStates states;

    LocationSettingsResult(Status status, LocationSettingsStates states) {
        this.status = status;
        this.states = states;
    }

    public Status getStatus() {
        return status;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
