/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability from Google Play services
 * (play-services-base), the check for the Play services app on the device. The real one reports
 * the app missing here, and the maps it serves are left out of this build (see
 * com.google.android.gms.maps). This is not the real library: it always reports the services
 * available (ConnectionResult.SUCCESS, the real class from play-services-basement).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUCCESS here, while the real check reports whether Play services is installed.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
