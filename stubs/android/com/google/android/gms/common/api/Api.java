/*
 * A stand-in for Google Play services' Api, the token of one API (such as
 * LocationServices.API) that a GoogleApiClient is built with; on a phone it names a service
 * of the Google Play services app, here it only carries that name.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
