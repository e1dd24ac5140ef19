/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback from Google Play services maps
 * (play-services-maps), which needs the Play services app on a device and is left out of this
 * build. This is not the real library.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
