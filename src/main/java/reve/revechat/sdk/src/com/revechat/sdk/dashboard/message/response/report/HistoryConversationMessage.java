package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a reported conversation: userType 1 is the visitor; message is text for chat and
 * url, and an object for file, whisper and voice.
 */
public class HistoryConversationMessage {

	@SerializedName("userType")
	private int userType;

	@SerializedName("messageType")
	private String messageType;

	/**
	 * Gson turns an object message into a map with numbers as Double, so a duration of 90000 reads
	 * 90000.0.
	 */
	@SerializedName("message")
	private Object message;

	public HistoryConversationMessage() {
	}

	public int getUserType() {
		return userType;
	}

	public String getMessageType() {
		return messageType;
	}

	public Object getMessage() {
		return message;
	}
}
