package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor;

import com.google.gson.annotations.SerializedName;

/**
 * Start ("accepted") or end of a monitored chat (type 32 with "chatSession"); "from" is the serving
 * agent.
 */
public class MonitorChatSessionResponse extends MonitorMessageResponse {

    @SerializedName("chatSession")
    private String chatSession;

    /**
     * Declared only in this subclass, so MonitorMessageResponse must not declare a visitorId key.
     */
    @SerializedName("visitorId")
    private String visitorId;

    public String getChatSession() {
        return chatSession;
    }

    public String getVisitorId() {
        return visitorId;
    }
}
