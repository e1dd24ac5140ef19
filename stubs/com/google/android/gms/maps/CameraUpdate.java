/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate from Google Play services maps (play-
 * services-maps), which needs the Play services app on a device and is left out of this build.
 * This is not the real library: it carries the camera position to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
