/*
 * Stand-in for org.webrtc.audio.AudioDeviceModule from the WebRTC Android library, whose served
 * builds are native code that cannot load here (no media engine, camera or screen capture). This
 * is not the real library: a type only; no audio device is opened.
 */
package org.webrtc.audio;

public interface AudioDeviceModule {
}
