/*
 * Carries the browser agent names reported for the agent side and the visitor side of a WebRTC
 * call, mapped from JSON keys by Gson.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage;

import com.google.gson.annotations.SerializedName;

/**
 * Web Rtc Settings Message
 */
public class WebRtcSettingsMessage {

    /**
     * Either name is null when its key is absent from the message, so check for null before
     * comparing.
     */
    @SerializedName("agent_browser_agent_name")
    private String agentBrowserAgentName;
    @SerializedName("visitor_browser_agent_name")
    private String visitorBrowserAgentName;

    public String getAgentBrowserAgentName() {
        return agentBrowserAgentName;
    }

    public void setAgentBrowserAgentName(String agentBrowserAgentName) {
        this.agentBrowserAgentName = agentBrowserAgentName;
    }

    public String getVisitorBrowserAgentName() {
        return visitorBrowserAgentName;
    }

    public void setVisitorBrowserAgentName(String visitorBrowserAgentName) {
        this.visitorBrowserAgentName = visitorBrowserAgentName;
    }
}
