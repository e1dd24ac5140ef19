package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message;

import com.google.gson.annotations.SerializedName;

/**
 * Gson item for a running chat being monitored; the JSON keys are fixed by SerializedName, so
 * renaming the fields is safe but changing the annotations is not.
 */
public class MonitorRunningMessageItem {
	
	@SerializedName("chatType")
	private String chatType;
	@SerializedName("visitorId")
	private String visitorId;

	/**
	 * 
	 * @return The chatType
	 */
	public String getChatType() {
		return chatType;
	}

	/**
	 * 
	 * @param chatType
	 *            The chatType
	 */
	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	/**
	 * 
	 * @return The visitorId
	 */
	public String getVisitorId() {
		return visitorId;
	}

	/**
	 * 
	 * @param visitorId
	 *            The visitorId
	 */
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

}
