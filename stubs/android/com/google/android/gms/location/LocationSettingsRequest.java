/*
 * A stand-in for Google Play services' LocationSettingsRequest, the location requests whose
 * settings the Google Play services app checks on a phone; here LocationServices.SettingsApi
 * checks them against the phone's own location providers.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Firebase's initializeApp gives null when the app's resources hold no Firebase options; this stub
 * never gives null.
 */
public final class LocationSettingsRequest {

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }

    final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = new ArrayList<>(requests);
    }
}
