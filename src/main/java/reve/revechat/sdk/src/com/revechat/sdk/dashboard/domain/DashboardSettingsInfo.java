/*
 * Holds the single shared Settings object, which stays null until setSettings runs, so callers
 * must set it before reading.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.Settings;

public enum DashboardSettingsInfo {
    INSTANCE;
    Settings settings;

    public Settings getSettings() {
        return settings;
    }
    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
