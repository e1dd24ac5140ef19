/*
 * Stand-in for org.webrtc.Logging from the WebRTC Android library, whose served builds are native
 * code that cannot load here (no media engine, camera or screen capture). This is not the real
 * library: it writes to android.util.Log.
 */
package org.webrtc;

import android.util.Log;

public class Logging {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
