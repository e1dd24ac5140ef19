/*
 * Part of the stand-in for the WebRTC Android library (org.webrtc), whose served builds are native
 * code that cannot load here (no media engine, camera or screen capture). Not the real library: the
 * camera capturer that the stand-in Camera1Enumerator and Camera2Enumerator hand out. It opens no
 * camera and captures nothing; switchCamera has no camera to switch.
 */
package org.webrtc;

import android.content.Context;

class CameraCapturer implements CameraVideoCapturer {

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
    }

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
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
    }
}
