package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationStanza;

/**
 * Call signalling delivered by push (type 256); like the other push payloads it names the sender
 * "senderId". The stanza carries the caller, its name, the call type and the offer.
 */
public class PushConversationResponse {

    @SerializedName("type")
    private int type;

    @SerializedName("senderId")
    private String senderId;

    @SerializedName("to")
    private String to;

    @SerializedName("account")
    private String account;

    @SerializedName("stanza")
    private ConversationStanza stanza;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public ConversationStanza getStanza() {
        return stanza;
    }

    public void setStanza(ConversationStanza stanza) {
        this.stanza = stanza;
    }
}
