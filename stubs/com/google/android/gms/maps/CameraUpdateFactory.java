/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory from Google Play services maps
 * (play-services-maps), which needs the Play services app on a device and is left out of this
 * build. This is not the real library: it has only the factory method the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // The position and zoom are dropped here.
        return new CameraUpdate();
    }
}
