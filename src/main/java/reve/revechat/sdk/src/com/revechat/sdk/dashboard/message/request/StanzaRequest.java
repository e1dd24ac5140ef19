package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Stanza carried by SupportRequest (type 22): a chat-session change, a transfer or an availability
 * change. The numbers are Integer so that those a stanza never sets stay out of the JSON.
 */
public class StanzaRequest extends Message {
	/**
	 * Unlike the fixed int type of other requests, this is null, and left out, until setType runs.
	 */
	@SerializedName("type")
	private Integer type;
	@SerializedName("chatSession")
	private String chatSession;
	@SerializedName("chatType")
	private Integer chatType;
	@SerializedName("name")
	private String name;
	/**
	 * Once set, 0 is sent like any other status; only null keeps the key out.
	 */
	@SerializedName("status")
	private Integer status;
	@SerializedName("chatTransfer")
	private String chatTransfer;
	@SerializedName("visitor")
	private String visitor;

	public StanzaRequest() {
	}

	/**
	 * Setters take int, so a field once set cannot go back to null; build a new stanza to drop it.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public void setChatSession(String chatSession) {
		this.chatSession = chatSession;
	}
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setChatTransfer(String chatTransfer) {
		this.chatTransfer = chatTransfer;
	}
	public void setVisitor(String visitor) {
		this.visitor = visitor;
	}
}
