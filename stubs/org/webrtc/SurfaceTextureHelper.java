/*
 * Stand-in for org.webrtc.SurfaceTextureHelper from the WebRTC Android library, whose served
 * builds are native code that cannot load here (no media engine, camera or screen capture). This
 * is not the real library: no texture or capture thread is made.
 */
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}
