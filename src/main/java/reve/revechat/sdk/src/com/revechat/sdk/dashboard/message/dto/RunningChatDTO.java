/*
 * A mutable record of one running chat. visitorName, visitorId and webrtcSettings can only be
 * written here, and chatType is the only field with a getter.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.WebRtcSettingsMessage;

/**
 * A running chat of this agent, kept in ChatInfo.runningChats under the visitor id.
 */
public class RunningChatDTO {

	private String visitorName;
	private String visitorId;
	/**
	 * Stays 0 until setChatType is called.
	 */
	private int chatType;
	private WebRtcSettingsMessage webrtcSettings;

	public RunningChatDTO() {
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * Stores the passed reference as it is and accepts null.
	 */
	public void setWebrtcSettings(WebRtcSettingsMessage webrtcSettings) {
		this.webrtcSettings = webrtcSettings;
	}
}
