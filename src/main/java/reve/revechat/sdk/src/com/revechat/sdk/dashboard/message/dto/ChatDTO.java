package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

/**
 * A chat text to send: the recipient id (visitor or agent) and the body.
 */
public class ChatDTO {

	/**
	 * No setters, so the recipient and body are fixed once the object is built.
	 */
	private String to;
	private String body;

	public ChatDTO(String to, String body) {
		this.to = to;
		this.body = body;
	}

	public String getTo() {
		return to;
	}

	public String getBody() {
		return body;
	}
}
