package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushResponses;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.ConversationStanza;

/**
 * Call signalling delivered by push (type 256); like the other push payloads it names the sender
 * "senderId". The stanza carries the caller, its name, the call type and the offer.
 */
public class PushConversationResponse {

    /**
     * 256 for call signalling, the same message type that the socket signalling uses.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("senderId")
    private String senderId;

    @SerializedName("to")
    private String to;

    @SerializedName("account")
    private String account;

    /**
     * The only field read from this payload. The sender, recipient and account have no getters.
     */
    @SerializedName("stanza")
    private ConversationStanza stanza;

    public ConversationStanza getStanza() {
        return stanza;
    }
}
