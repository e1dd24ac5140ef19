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

	/**
	 * Compare with the request's text id by converting one side; 42 and "42" are not equal as
	 * objects.
	 */
	@SerializedName("servingId")
	private int servingId;

	@SerializedName("chatEndedAgentId")
	private String chatEndedAgentId;

	/**
	 * 0 when an agent ended the chat.
	 */
	@SerializedName("chatEndedBy")
	private int chatEndedBy;

	/**
	 * A missing key keeps this empty list; an explicit "message": null makes Gson set it to null.
	 */
	@SerializedName("message")
	private List<DetailsMessage> message = new ArrayList<DetailsMessage>();

	public ArchiveDetailsResponse() {
	}

	public int getType() {
		return type;
	}

	public int getServingId() {
		return servingId;
	}

	public String getChatEndedAgentId() {
		return chatEndedAgentId;
	}

	public int getChatEndedBy() {
		return chatEndedBy;
	}

	public List<DetailsMessage> getMessage() {
		return message;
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

		/**
		 * Gson decodes an object body as a map with numbers as Double, so a duration of 90000
		 * reads 90000.0.
		 */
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

		public String getType() {
			return type;
		}

		public Object getBody() {
			return body;
		}

		public long getTs() {
			return ts;
		}

		public String getAgentName() {
			return agentName;
		}

		public String getVisitorName() {
			return visitorName;
		}
	}
}
