/*
 * Carries a single chat message: sender and recipient with their type codes, body, account and
 * vsid, timestamp, message kind, optional file upload details and a call duration. It is a plain
 * mutable bean with no validation, so every field holds whatever the last setter stored.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ChatMessageType;

public class ChatMessageDTO {

	private int servingId;
	private String startMessage;
	private FileUploadDTO fileUploadDTO;
	/**
	 * ftype and ttype are bare int codes whose meaning is set by the code that fills them; nothing
	 * here checks their range.
	 */
	private int ftype;
	private int ttype;
	private String from;
	/**
	 * Kept as a raw int rather than the UserType enum, so any integer is accepted.
	 */
	private int userType;
	private String to;
	private String aname;
	private String body;
	private String account;
	private String vsid;
	private long timestamp;
	/**
	 * Typed by ChatMessageType, so it is limited to the seven constants WHISPER through TEXT, or
	 * null when unset.
	 */
	private ChatMessageType messagetype;
	private String vname;
	private String dir;
	/**
	 * Defaults to "00:00:00" so a message whose duration was never set still reads as zero hours,
	 * minutes and seconds rather than null.
	 */
	private String callDuration="00:00:00";

	public int getServingId() {
		return servingId;
	}

	public void setServingId(int servingId) {
		this.servingId = servingId;
	}

	public String getStartMessage() {
		return startMessage;
	}

	public void setStartMessage(String startMessage) {
		this.startMessage = startMessage;
	}

	public FileUploadDTO getFileUploadDTO() {
		return fileUploadDTO;
	}

	public void setFileUploadDTO(FileUploadDTO fileUploadDTO) {
		this.fileUploadDTO = fileUploadDTO;
	}

	public int getFtype() {
		return ftype;
	}

	public void setFtype(int ftype) {
		this.ftype = ftype;
	}

	public int getTtype() {
		return ttype;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getVsid() {
		return vsid;
	}

	public void setVsid(String vsid) {
		this.vsid = vsid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public ChatMessageType getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(ChatMessageType messagetype) {
		this.messagetype = messagetype;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	
	public String getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(String callDuration) {
		this.callDuration = callDuration;
	}

	/**
	 * Leaves out servingId, startMessage, fileUploadDTO, dir and callDuration, so two messages
	 * differing only in those fields print identically.
	 */
	@Override
	public String toString() {
		return "ChatMessageDTO [ ftype=" + ftype + ", ttype=" + ttype
				+ ", from=" + from + ", userType=" + userType + ", to=" + to
				+ ", aname=" + aname + ", body=" + body + ", account="
				+ account + ", vsid=" + vsid + ", timestamp=" + timestamp
				+ ", messagetype=" + messagetype + ", vname=" + vname + "]";
	}

}
