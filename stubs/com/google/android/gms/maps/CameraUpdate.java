/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate from Google Play services maps (play-
 * services-maps), which needs the Play services app on a device and is left out of this build.
 * This is not the real library: it carries nothing, since the stand-in map ignores camera moves.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
