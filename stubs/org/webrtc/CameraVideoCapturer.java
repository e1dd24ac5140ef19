/*
 * Stand-in for org.webrtc.CameraVideoCapturer from the WebRTC Android library, whose served builds
 * are native code that cannot load here (no media engine, camera or screen capture). This is not
 * the real library: only the members the app calls; nothing is captured.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
