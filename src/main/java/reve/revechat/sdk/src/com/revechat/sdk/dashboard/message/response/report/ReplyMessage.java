/*
 * A read-only reply record that Gson fills. It is Serializable so that it can travel inside an
 * OfflineMessageEntity's reply list. A missing key leaves its strings null or its time 0.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An agent's reply to an offline message; messageReplyTime is epoch milliseconds.
 */
public class ReplyMessage implements Serializable {

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("replyMessage")
	private String replyMessage;

	@SerializedName("messageReplyTime")
	private long messageReplyTime;

	public ReplyMessage() {
	}

	public String getFirstName() {
		return firstName;
	}

	public String getReplyMessage() {
		return replyMessage;
	}

	public long getMessageReplyTime() {
		return messageReplyTime;
	}
}
