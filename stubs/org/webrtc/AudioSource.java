/*
 * Stand-in for org.webrtc.AudioSource from the WebRTC Android library, whose served builds are
 * native code that cannot load here (no media engine, camera or screen capture). This is not the
 * real library: a type only; no audio is captured.
 */
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }
}
