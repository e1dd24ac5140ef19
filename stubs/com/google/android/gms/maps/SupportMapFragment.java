/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment from Google Play services maps
 * (play-services-maps), which needs the Play services app on a device and is left out of this
 * build. This is not the real library: a plain androidx Fragment, usable with <fragment
 * android:name="com.google.android.gms.maps.SupportMapFragment" .../>, whose view is an empty
 * frame. getMapAsync hands its GoogleMap (which records markers and camera) to the callback on the
 * main thread, after the current main-thread work, as the real map does once ready.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap googleMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame, where the real fragment shows a map view.
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }
}
