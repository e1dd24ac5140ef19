package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;

/**
 * Call signalling message, type 256 (MessageType.CONVERSATION), fixed like ChatMessage's 18. It
 * does not extend Message, so it carries no user type; the stanza holds the call data.
 */
public class ConversationMessage {

	/**
	 * No setter, so every message built here is sent as 256; a parsed one takes its type from the
	 * JSON.
	 */
	@SerializedName("type")
	private int type = MessageType.CONVERSATION;

	@SerializedName("from")
	private String from;

	@SerializedName("to")
	private String to;

	/**
	 * Null on a new instance, and on a parsed message without a "stanza" key.
	 */
	@SerializedName("stanza")
	private ConversationStanza stanza;

	public ConversationMessage() {
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public ConversationStanza getStanza() {
		return stanza;
	}

	public void setStanza(ConversationStanza stanza) {
		this.stanza = stanza;
	}
}
