/*
 * Stand-in for org.webrtc.DataChannel from the WebRTC Android library, whose served builds are
 * native code that cannot load here (no media engine, camera or screen capture). This is not the
 * real library: a type only; no data channel is ever opened.
 */
package org.webrtc;

public class DataChannel {
}
