/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions from Google Play services maps
 * (play-services-maps), which needs the Play services app on a device and is left out of this
 * build. This is not the real library: it holds the position and title the app sets.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
