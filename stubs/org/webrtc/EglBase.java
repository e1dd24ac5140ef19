/*
 * Stand-in for org.webrtc.EglBase from the WebRTC Android library, whose served builds are native
 * code that cannot load here (no media engine, camera or screen capture). This is not the real
 * library: no EGL context is made; getEglBaseContext returns a token.
 */
package org.webrtc;

public class EglBase {

    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public void release() {
    }
}
