/*
 * Stand-in for com.google.android.gms.maps.model.Marker from Google Play services maps (play-
 * services-maps), which needs the Play services app on a device and is left out of this build.
 * This is not the real library: a marker the stand-in GoogleMap records.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
