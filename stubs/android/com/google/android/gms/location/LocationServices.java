/*
 * A stand-in for Google Play services' LocationServices, whose fused location and settings
 * APIs on a phone are served by the Google Play services app; here the fused location is the
 * phone's own: both go to android.location.LocationManager (a run or a test sets the phone's
 * location there).
 * - FusedLocationApi: getLastLocation gives the newest last known location of the enabled
 *   providers; requestLocationUpdates listens to the GPS and network providers (network only
 *   unless the priority is high accuracy) until the client disconnects. Both raise
 *   SecurityException unless ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION is granted.
 * - SettingsApi: checkLocationSettings answers status 0 (SUCCESS) when the GPS or the network
 *   provider is enabled, else 6 (RESOLUTION_REQUIRED: the user has to turn location on).
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsClient SettingsApi = new SettingsClient();

    private static final int SUCCESS = 0;
    private static final int RESOLUTION_REQUIRED = 6;

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        private FusedLocationProviderApi() {
        }

        /**
         * The client need not be connected, unlike the library, which throws
         * IllegalStateException.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            final LocationManager manager = locationManager(client);
            final android.location.LocationListener updates = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            // A second call with the same listener adds another registration, whereas the library
            // replaces that listener's earlier request.
            for (String provider : manager.getAllProviders()) {
                if (provider.equals(LocationManager.NETWORK_PROVIDER)
                        || (provider.equals(LocationManager.GPS_PROVIDER) && request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                    manager.requestLocationUpdates(provider, request.interval, 0, updates, Looper.getMainLooper());
                }
            }
            client.addRelease(new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(updates);
                }
            });
        }
    }

    public static final class SettingsClient {
        private SettingsClient() {
        }

        /**
         * The request is ignored here; the library also weighs what its priority needs.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Status status = new Status(gps || network ? SUCCESS : RESOLUTION_REQUIRED);
            return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates(gps, network)));
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        Context context = client.getContext();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
