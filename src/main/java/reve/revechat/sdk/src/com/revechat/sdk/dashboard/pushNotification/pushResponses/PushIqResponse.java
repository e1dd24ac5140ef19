/*
 * Maps a push payload shaped differently from the message responses. Here type is text, there is
 * no body or timestamp, and session details sit in flat string fields beside a nested WebRTC
 * settings object. Gson fills the fields by reflection from the @SerializedName keys, and the
 * accessors only read or replace them, without checks or conversions.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.WebRtcSettingsMessage;

public class PushIqResponse {

    @SerializedName("account")
    private int account;

    /**
     * Declared String here, while the chat, file, monitor and whisper responses declare it int. A
     * numeric JSON type is therefore kept as its text, for example 3 becomes "3".
     */
    @SerializedName("type")
    private String type;

    /**
     * Declared String rather than boolean, so a JSON true is stored as the text "true", as is the
     * case for chatTransfer.
     */
    @SerializedName("visitorAvailable")
    private String visitorAvailable;

    @SerializedName("visitor")
    private String visitor;

    @SerializedName("chatTransfer")
    private String chatTransfer;

    @SerializedName("name")
    private String name;

    @SerializedName("to")
    private String to;

    @SerializedName("senderId")
    private String senderId;

    @SerializedName("vsid")
    private String vsid;

    @SerializedName("chatSession")
    private String chatSession;

    /**
     * Declared as a primitive int, so a missing key and an explicit 0 both read back as 0.
     */
    @SerializedName("chatType")
    private int chatType;

    /**
     * The JSON key "webrtc-settings" contains a hyphen and cannot be a Java identifier, so this
     * annotation alone links it to webRtcSettings. The field stays null when the key is absent.
     */
    @SerializedName("webrtc-settings")
    private WebRtcSettingsMessage webRtcSettings;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVisitorAvailable() {
        return visitorAvailable;
    }

    public void setVisitorAvailable(String visitorAvailable) {
        this.visitorAvailable = visitorAvailable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public String getVsid() {
        return vsid;
    }

    public void setVsid(String vsid) {
        this.vsid = vsid;
    }

    public String getChatSession() {
        return chatSession;
    }

    public void setChatSession(String chatSession) {
        this.chatSession = chatSession;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getChatTransfer() {
        return chatTransfer;
    }

    public void setChatTransfer(String chatTransfer) {
        this.chatTransfer = chatTransfer;
    }

    public String getVisitor() {
        return visitor;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public WebRtcSettingsMessage getWebRtcSettings() {
        return webRtcSettings;
    }

    public void setWebRtcSettings(WebRtcSettingsMessage webRtcSettings) {
        this.webRtcSettings = webRtcSettings;
    }
}
