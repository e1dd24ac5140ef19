/*
 * Stand-in for org.webrtc.IceCandidate from the WebRTC Android library, whose served builds are
 * native code that cannot load here (no media engine, camera or screen capture). This is not the
 * real library: a candidate line with its media id and line index.
 */
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
