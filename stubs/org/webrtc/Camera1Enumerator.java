/*
 * Stand-in for org.webrtc.Camera1Enumerator from the WebRTC Android library, whose served builds
 * are native code that cannot load here (no media engine, camera or screen capture). This is not
 * the real library: it lists the same two stand-in devices as Camera2Enumerator, "0" (back) and
 * "1" (front), whose capturers capture nothing.
 */
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        // Fixed names, where the real enumerator lists the device's own cameras.
        return Camera2Enumerator.DEVICE_NAMES.clone();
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
