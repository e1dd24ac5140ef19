/*
 * Stand-in for org.webrtc.DefaultVideoDecoderFactory from the WebRTC Android library, whose served
 * builds are native code that cannot load here (no media engine, camera or screen capture). This
 * is not the real library: nothing is decoded.
 */
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
