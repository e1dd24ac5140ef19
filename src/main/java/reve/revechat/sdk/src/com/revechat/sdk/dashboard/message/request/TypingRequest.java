package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Typing notice with the fixed type 118 (MessageType.TYPING); status is the text "true".
 */
public class TypingRequest extends Message {
	@SerializedName("type")
	private int type = MessageType.TYPING;
	/**
	 * Text, not boolean: sent as the quoted string "true", and left out while null.
	 */
	@SerializedName("status")
	private String status;

	public TypingRequest() {
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
