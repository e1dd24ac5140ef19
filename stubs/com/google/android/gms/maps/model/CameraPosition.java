/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition from Google Play services maps
 * (play-services-maps), which needs the Play services app on a device and is left out of this
 * build. This is not the real library: the camera target and zoom the stand-in GoogleMap records.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
