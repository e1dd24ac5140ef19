/*
 * Stand-in for org.webrtc.ScreenCapturerAndroid from the WebRTC Android library, whose served
 * builds are native code that cannot load here (no media engine, camera or screen capture). This
 * is not the real library: a screencast capturer that starts no media projection and captures
 * nothing.
 */
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
                                 MediaProjection.Callback mediaProjectionCallback) {
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
    }

    /**
     * No disposed check here, whereas WebRTC throws after dispose.
     */
    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
