/*
 * Stand-in for com.google.android.gms.maps.model.LatLng from Google Play services maps (play-
 * services-maps), which needs the Play services app on a device and is left out of this build.
 * This is not the real library: a plain latitude/longitude pair.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given, with no clamping or wrapping as in the real LatLng.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
