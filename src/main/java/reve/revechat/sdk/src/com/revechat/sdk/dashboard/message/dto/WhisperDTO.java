package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

/**
 * Body of a whisper (type 257): the agent it goes to, the whispering supervisor, the text, the
 * supervisor's name and the visitor whose chat it is about.
 */
public class WhisperDTO {

	/**
	 * WhisperBodyResponse extends this class, so a field added here is also read from incoming
	 * whisper bodies.
	 */
	private String to;
	private String from;
	private String body;
	private String name;
	/**
	 * Ties the whisper to one chat, since an agent's running chats are kept per visitor id.
	 */
	private String visitorId;

	public WhisperDTO() {
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
}
