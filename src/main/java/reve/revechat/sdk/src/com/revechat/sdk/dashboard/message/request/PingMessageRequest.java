package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Keep-alive sent to the agent's own id; type is fixed to MessageType.PING, and the server answers
 * with MessageType.PING_ACK (263).
 */
public class PingMessageRequest extends Message {
	/**
	 * Fixed by the initialiser with no setter; replies come back as PING_ACK, so match on that,
	 * not on this type.
	 */
	@SerializedName("type")
	private int type = MessageType.PING;
	@SerializedName("sid")
	private String sid;
	/**
	 * A primitive, so the key is always sent, as false until setAck(true).
	 */
	@SerializedName("ack")
	private boolean ack;

	public PingMessageRequest() {
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setAck(boolean ack) {
		this.ack = ack;
	}
}
