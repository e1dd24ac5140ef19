/*
 * Stand-in for org.webrtc.CameraEnumerator from the WebRTC Android library, whose served builds
 * are native code that cannot load here (no media engine, camera or screen capture). This is not
 * the real library: only the members the app calls.
 */
package org.webrtc;

public interface CameraEnumerator {

    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
