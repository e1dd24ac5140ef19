/*
 * Holds a timestamp, message body and sender fixed at construction; there are no setters, though
 * the package-private fields stay writable within the package.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

public class UrlMessageDTO {
	
	long timeStamp;
	String messageBody;
	String from;
	
	public UrlMessageDTO(long timeStamp, String messageBody, String from) {
		super();
		this.timeStamp = timeStamp;
		this.messageBody = messageBody;
		this.from = from;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public String getFrom() {
		return from;
	}
	
	
}
