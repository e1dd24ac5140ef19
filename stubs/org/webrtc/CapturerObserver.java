/*
 * Stand-in for org.webrtc.CapturerObserver from the WebRTC Android library, whose served builds
 * are native code that cannot load here (no media engine, camera or screen capture). This is not
 * the real library: a type only; no frames are delivered.
 */
package org.webrtc;

public interface CapturerObserver {
}
