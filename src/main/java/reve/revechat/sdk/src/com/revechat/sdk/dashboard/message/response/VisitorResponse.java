/*
 * Describes one visitor entry as read by Gson. Most values are strings, departmentId, chatType and
 * visitorCount are ints, and isRtcSupported is a boolean. It implements Serializable, so instances
 * can also be written with Java object serialization. chatStartTime, unseenMsgCount and isOpen
 * carry no @SerializedName and change through their setters.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VisitorResponse implements Serializable{

	@SerializedName("uname")
	private String uname;

	@SerializedName("city")
	private String city;

	@SerializedName("chatRequestId")
	private String chatRequestId;

	/**
	 * An int, so a missing departmentId reads as 0, which cannot be told apart from a real id of
	 * 0.
	 */
	@SerializedName("departmentId")
	private int departmentId;

	@SerializedName("sessionID")
	private String sessionID;

	@SerializedName("url")
	private String url;

	@SerializedName("logTime")
	private String logTime;

	@SerializedName("queuedDuration")
	private String queuedDuration;

	@SerializedName("duration")
	private String duration;

	@SerializedName("uid")
	private String uid;

	@SerializedName("isRtcSupported")
	private boolean isRtcSupported;

	@SerializedName("status")
	private String status;

	@SerializedName("chatType")
	private int chatType;

	@SerializedName("visitorType")
	private String visitorType ="website";

	@SerializedName("visitorCount")
	private int visitorCount;

	@SerializedName("operator")
	private String operator;

	@SerializedName("chatStatus")
	private String chatStatus;

	@SerializedName("referral")
	private String referral;

	@SerializedName("cntry")
	private String cntry;



	@SerializedName("country")
	private String country = "Bangladesh";

	@SerializedName("browserAgent")
	private String browserAgent;

	/**
	 * Starts at 0, and it is the only timing field held as a long rather than a string.
	 */
	private long chatStartTime =0;

	/**
	 * Starts at 0, and nothing in this class increments it, so whatever tracks unseen messages
	 * must call setUnseenMsgCount.
	 */
	private int unseenMsgCount;

	/**
	 * Starts false and changes only through setOpen.
	 */
	private boolean isOpen = false;

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public long getChatStartTime() {
		return chatStartTime;
	}

	public void setChatStartTime(long chatStartTime) {
		this.chatStartTime = chatStartTime;
	}

	public int getUnseenMsgCount() {
		return unseenMsgCount;
	}

	public void setUnseenMsgCount(int unseenMsgCount) {
		this.unseenMsgCount = unseenMsgCount;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getChatRequestId() {
		return chatRequestId;
	}

	public void setChatRequestId(String chatRequestId) {
		this.chatRequestId = chatRequestId;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public String getQueuedDuration() {
		return queuedDuration;
	}

	public void setQueuedDuration(String queuedDuration) {
		this.queuedDuration = queuedDuration;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The field isRtcSupported is exposed as isRtcSupported() and setRtcSupported, the usual
	 * JavaBean naming for a boolean property.
	 */
	public boolean isRtcSupported() {
		return isRtcSupported;
	}

	public void setRtcSupported(boolean rtcSupported) {
		isRtcSupported = rtcSupported;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getVisitorType() {
		return visitorType;
	}

	public void setVisitorType(String visitorType) {
		this.visitorType = visitorType;
	}

	public int getVisitorCount() {
		return visitorCount;
	}

	public void setVisitorCount(int visitorCount) {
		this.visitorCount = visitorCount;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getChatStatus() {
		return chatStatus;
	}

	public void setChatStatus(String chatStatus) {
		this.chatStatus = chatStatus;
	}

	public String getReferral() {
		return referral;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}

	public String getCntry() {
		return cntry;
	}

	public void setCntry(String cntry) {
		this.cntry = cntry;
	}


	public String getBrowserAgent() {
		return browserAgent;
	}

	public void setBrowserAgent(String browserAgent) {
		this.browserAgent = browserAgent;
	}

	@Override
	public String toString() {
		return "VisitorResponse{" +
				"uname='" + uname + '\'' +
				", city='" + city + '\'' +
				", chatRequestId='" + chatRequestId + '\'' +
				", departmentId=" + departmentId +
				", sessionID='" + sessionID + '\'' +
				", url='" + url + '\'' +
				", logTime='" + logTime + '\'' +
				", queuedDuration='" + queuedDuration + '\'' +
				", duration='" + duration + '\'' +
				", uid='" + uid + '\'' +
				", isRtcSupported=" + isRtcSupported +
				", status='" + status + '\'' +
				", chatType=" + chatType +
				", visitorType='" + visitorType + '\'' +
				", visitorCount=" + visitorCount +
				", operator='" + operator + '\'' +
				", chatStatus='" + chatStatus + '\'' +
				", referral='" + referral + '\'' +
				", cntry='" + cntry + '\'' +
				", country='" + country + '\'' +
				", browserAgent='" + browserAgent + '\'' +
				", chatStartTime=" + chatStartTime +
				", unseenMsgCount=" + unseenMsgCount +
				'}';
	}

}
