/*
 * Stand-in for org.webrtc.DefaultVideoEncoderFactory from the WebRTC Android library, whose served
 * builds are native code that cannot load here (no media engine, camera or screen capture). This
 * is not the real library: nothing is encoded.
 */
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile) {
    }
}
