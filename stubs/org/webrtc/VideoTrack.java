/*
 * Stand-in for org.webrtc.VideoTrack from the WebRTC Android library, whose served builds are
 * native code that cannot load here (no media engine, camera or screen capture). This is not the
 * real library: a track with an enabled flag and the sinks attached to it; no frames flow.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {

    private boolean enabled = true;
    private final List<VideoSink> sinks = new ArrayList<>();

    VideoTrack() {
    }

    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        return true;
    }

    /**
     * A null sink is accepted here, whereas WebRTC throws IllegalArgumentException.
     */
    public synchronized void addSink(VideoSink sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public synchronized void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }
}
