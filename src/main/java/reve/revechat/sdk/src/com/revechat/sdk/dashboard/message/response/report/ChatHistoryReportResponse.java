package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the chat history report (HTTP). conversationStartTime is epoch milliseconds, firstName
 * the agent's name, visitorType WEB, FACEBOOK or VIBER, and chatEndedBy 0 when an agent ended it.
 */
public class ChatHistoryReportResponse {

	/**
	 * HistoryConversationResponse extends this class, so a key added here is read for each
	 * conversation too.
	 */
	@SerializedName("chatId")
	private String chatId;

	@SerializedName("visitorName")
	private String visitorName;

	@SerializedName("conversationStartTime")
	private long conversationStartTime;

	@SerializedName("firstName")
	private String firstName;

	@SerializedName("visitorType")
	private String visitorType;

	/**
	 * Also 0 when absent, so 0 alone does not prove an agent ended it.
	 */
	@SerializedName("chatEndedBy")
	private int chatEndedBy;

	public ChatHistoryReportResponse() {
	}

	public String getChatId() {
		return chatId;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public long getConversationStartTime() {
		return conversationStartTime;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getVisitorType() {
		return visitorType;
	}

	public int getChatEndedBy() {
		return chatEndedBy;
	}
}
