/*
 * Stand-in for org.webrtc.MediaConstraints from the WebRTC Android library, whose served builds
 * are native code that cannot load here (no media engine, camera or screen capture). This is not
 * the real library: an empty set of constraints.
 */
package org.webrtc;

public class MediaConstraints {
}
