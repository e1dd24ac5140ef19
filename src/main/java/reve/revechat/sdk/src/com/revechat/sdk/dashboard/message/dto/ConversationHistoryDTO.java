package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

/**
 * Body of a "voice" history entry: the call type (voice, video or screen) and its duration in
 * milliseconds.
 */
public class ConversationHistoryDTO {

	private String callType;
	/**
	 * An int of milliseconds holds at most 2,147,483,647, about 24.8 days; 90000 is 1.5 minutes.
	 */
	private int duration;

	public ConversationHistoryDTO() {
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
