/*
 * Stand-in for org.webrtc.Camera2Enumerator from the WebRTC Android library, whose served builds
 * are native code that cannot load here (no media engine, camera or screen capture). This is not
 * the real library: it reports Camera2 as supported and lists two stand-in devices, "0" (back) and
 * "1" (front), whose capturers capture nothing.
 */
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator implements CameraEnumerator {

    static final String[] DEVICE_NAMES = {"0", "1"};

    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        // Always true, where the real check asks each camera's hardware level.
        return true;
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return "1".equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return "0".equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer();
    }
}
