package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Details of one past conversation (type 24, subType 123). Here servingId is a number, while the
 * request sends it as text.
 */
public class ArchiveDetailsResponse extends Message {

	@SerializedName("type")
	private int type;

	@SerializedName("subType")
	private int subType;

	@SerializedName("servingId")
	private int servingId;

	@SerializedName("chatEndedAgentId")
	private String chatEndedAgentId;

	/**
	 * 0 when an agent ended the chat.
	 */
	@SerializedName("chatEndedBy")
	private int chatEndedBy;

	@SerializedName("message")
	private List<DetailsMessage> message = new ArrayList<DetailsMessage>();

	public ArchiveDetailsResponse() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public int getServingId() {
		return servingId;
	}

	public void setServingId(int servingId) {
		this.servingId = servingId;
	}

	public String getChatEndedAgentId() {
		return chatEndedAgentId;
	}

	public void setChatEndedAgentId(String chatEndedAgentId) {
		this.chatEndedAgentId = chatEndedAgentId;
	}

	public int getChatEndedBy() {
		return chatEndedBy;
	}

	public void setChatEndedBy(int chatEndedBy) {
		this.chatEndedBy = chatEndedBy;
	}

	public List<DetailsMessage> getMessage() {
		return message;
	}

	public void setMessage(List<DetailsMessage> message) {
		this.message = message;
	}

	/**
	 * One message of the conversation: direction 1 is from the visitor, ts is epoch milliseconds,
	 * and body is text for chat or an object for file, whisper and voice.
	 */
	public static class DetailsMessage {

		@SerializedName("direction")
		private int direction;

		@SerializedName("type")
		private String type;

		@SerializedName("body")
		private Object body;

		@SerializedName("ts")
		private long ts;

		@SerializedName("agentName")
		private String agentName;

		@SerializedName("visitorName")
		private String visitorName;

		public DetailsMessage() {
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Object getBody() {
			return body;
		}

		public void setBody(Object body) {
			this.body = body;
		}

		public long getTs() {
			return ts;
		}

		public void setTs(long ts) {
			this.ts = ts;
		}

		public String getAgentName() {
			return agentName;
		}

		public void setAgentName(String agentName) {
			this.agentName = agentName;
		}

		public String getVisitorName() {
			return visitorName;
		}

		public void setVisitorName(String visitorName) {
			this.visitorName = visitorName;
		}
	}
}
