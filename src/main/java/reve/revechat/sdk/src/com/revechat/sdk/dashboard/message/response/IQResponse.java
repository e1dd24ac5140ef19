/*
 * Holds a reply that Gson parses from JSON and that mixes visitor, chat-session and WebRTC
 * details. Most values are strings, account and chatType are ints, and the webrtc-settings object
 * is parsed into a nested WebRtcSettingsMessage. Absent keys leave strings and that object null
 * and ints at 0.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.videocallmessage.WebRtcSettingsMessage;

public class IQResponse {

	@SerializedName("type")
	private String type;

	/**
	 * A String rather than a boolean, so callers compare text; a JSON true or false is still read
	 * into it as the text "true" or "false".
	 */
	@SerializedName("visitorAvailable")
	private String visitorAvailable;

	@SerializedName("name")
	private String name;

	@SerializedName("from")
	private String from;

	@SerializedName("to")
	private String to;

	/**
	 * An int, so a non-numeric account value in the JSON makes Gson's parse fail instead of
	 * yielding a string.
	 */
	@SerializedName("account")
	private int account;

	@SerializedName("vsid")
	private String vsid;

	@SerializedName("chatSession")
	private String chatSession;

	@SerializedName("chatType")
	private int chatType;

	@SerializedName("chatTransfer")
	private String chatTransfer;

	@SerializedName("visitor")
	private String visitor;
	
	/**
	 * The key contains a hyphen, which no Java identifier can contain, so this annotation is what
	 * binds it to webRtcSettings.
	 */
	@SerializedName("webrtc-settings")
	private WebRtcSettingsMessage webRtcSettings;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVisitorAvailable() {
		return visitorAvailable;
	}

	public void setVisitorAvailable(String visitorAvailable) {
		this.visitorAvailable = visitorAvailable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getAccount() {
		return account;
	}

	public void setAccount(int account) {
		this.account = account;
	}

	public String getVsid() {
		return vsid;
	}

	public void setVsid(String vsid) {
		this.vsid = vsid;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getChatSession() {
		return chatSession;
	}

	public void setChatSession(String chatSession) {
		this.chatSession = chatSession;
	}

	public String getChatTransfer() {
		return chatTransfer;
	}

	public void setChatTransfer(String chatTransfer) {
		this.chatTransfer = chatTransfer;
	}

	public String getVisitor() {
		return visitor;
	}

	public void setVisitor(String visitor) {
		this.visitor = visitor;
	}

	public WebRtcSettingsMessage getWebRtcSettings() {
		return webRtcSettings;
	}

	public void setWebRtcSettings(WebRtcSettingsMessage webRtcSettings) {
		this.webRtcSettings = webRtcSettings;
	}

	@Override
	public String toString() {
		return "IQResponse [type=" + type + ", visitorAvailable="
				+ visitorAvailable + ", name=" + name + ", from=" + from
				+ ", to=" + to + ", account=" + account + ", vsid=" + vsid
				+ ", chatSession=" + chatSession + ", chatType=" + chatType
				+ ", chatTransfer=" + chatTransfer + ", visitor=" + visitor
				+ "]";
	}

}
