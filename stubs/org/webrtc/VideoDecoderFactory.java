/*
 * Stand-in for org.webrtc.VideoDecoderFactory from the WebRTC Android library, whose served builds
 * are native code that cannot load here (no media engine, camera or screen capture). This is not
 * the real library: a type only.
 */
package org.webrtc;

public interface VideoDecoderFactory {
}
