/*
 * Stand-in for org.webrtc.AudioTrack from the WebRTC Android library, whose served builds are
 * native code that cannot load here (no media engine, camera or screen capture). This is not the
 * real library: a track with an enabled flag; no audio flows.
 */
package org.webrtc;

public class AudioTrack {

    private boolean enabled = true;

    AudioTrack() {
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        return true;
    }
}
