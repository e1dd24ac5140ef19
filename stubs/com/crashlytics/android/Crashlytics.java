/*
 * Stand-in for com.crashlytics.android.Crashlytics, the crash-reporting service's client, which is
 * not served on Maven Central. This is not the real library: it has only the three static setters
 * the app calls, and they report nothing anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {

    /**
     * Does nothing here; the real client attaches it to crash reports.
     */
    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
