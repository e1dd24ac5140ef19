/*
 * Stand-in for com.google.android.gms.maps.GoogleMap from Google Play services maps (play-
 * services-maps), which needs the Play services app on a device and is left out of this build.
 * This is not the real library: nothing is drawn; the map records the markers added, which
 * getMarkers returns, and ignores camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
    }

    /**
     * The real GoogleMap has no such method.
     */
    public List<Marker> getMarkers() {
        return markers;
    }
}
