package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One conversation of the chat history report (HTTP): the report row's keys plus the visitor id,
 * the agent's e-mail and the messages.
 */
public class HistoryConversationResponse extends ChatHistoryReportResponse {

	@SerializedName("visitorId")
	private String visitorId;

	@SerializedName("agentEmail")
	private String agentEmail;

	/**
	 * Unlike ArchiveResponse, no list is created here, so this is null, not empty, when the JSON
	 * has no "messages" key.
	 */
	@SerializedName("messages")
	private List<HistoryConversationMessage> messages;

	public HistoryConversationResponse() {
	}

	public String getVisitorId() {
		return visitorId;
	}

	public String getAgentEmail() {
		return agentEmail;
	}

	public List<HistoryConversationMessage> getMessages() {
		return messages;
	}
}
