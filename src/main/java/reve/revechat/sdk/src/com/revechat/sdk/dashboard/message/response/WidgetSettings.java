/*
 * Holds widget display options that Gson fills from JSON, taking each field from the key named in
 * its annotation. Callers then read the values through the getters.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * Widget Settings
 */
public class WidgetSettings {

    @SerializedName("theme")
    String themeColor;

    /**
     * Boolean wrappers are used here instead of primitives, so a key missing from the JSON leaves
     * null rather than false. Callers unboxing these must check for null first.
     */
    @SerializedName("is-video-enabled")
    Boolean isVideoCallEnabled;

    @SerializedName("is-voice-enabled")
    Boolean isVoiceCallEnabled;

    @SerializedName("is-screen-sharing-enabled")
    Boolean isScreenSharedEnabled;

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public Boolean getVoiceCallEnabled() {
        return isVoiceCallEnabled;
    }

    public void setVoiceCallEnabled(Boolean voiceCallEnabled) {
        isVoiceCallEnabled = voiceCallEnabled;
    }

    public Boolean getVideoCallEnabled() {
        return isVideoCallEnabled;
    }
    /**
     * There is no setter for this flag, so only deserialization sets it.
     */
    public Boolean getIsScreenSharedEnabled() {
        return isScreenSharedEnabled;
    }

    public void setVideoCallEnabled(Boolean videoCallEnabled) {
        isVideoCallEnabled = videoCallEnabled;
    }

    @Override
    public String toString() {
        return "WidgetSettings{" +
                "themeColor='" + themeColor + '\'' +
                ", isVoiceCallEnabled=" + isVoiceCallEnabled +
                ", isVideoCallEnabled=" + isVideoCallEnabled +
                '}';
    }
}
