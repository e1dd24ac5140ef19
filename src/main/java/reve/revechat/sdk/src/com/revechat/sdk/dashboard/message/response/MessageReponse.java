package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * One message of an archive or running-chat list. body is text for chat and url, and an object for
 * file, whisper and voice; ts is epoch milliseconds as text; dir "from" means sent by the visitor.
 */
public class MessageReponse {

	@SerializedName("type")
	private String type;

	@SerializedName("dir")
	private String dir;

	/**
	 * Gson decodes an object body as a map with numbers as Double, not as a DTO.
	 */
	@SerializedName("body")
	private Object body;

	/**
	 * Parse with Long.parseLong: millisecond timestamps have 13 digits, beyond int's limit of
	 * 2,147,483,647.
	 */
	@SerializedName("ts")
	private String ts;

	@SerializedName("agentName")
	private String agentName;

	@SerializedName("visitorName")
	private String visitorName;

	@SerializedName("visitorId")
	private String visitorId;

	@SerializedName("servingId")
	private String servingId;

	public MessageReponse() {
	}

	public String getType() {
		return type;
	}

	public String getDir() {
		return dir;
	}

	public Object getBody() {
		return body;
	}

	public String getTs() {
		return ts;
	}

	public String getAgentName() {
		return agentName;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getServingId() {
		return servingId;
	}
}
