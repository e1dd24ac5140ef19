package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message;

import com.google.gson.annotations.SerializedName;

/**
 * Header fields shared by socket messages. Subclasses declare their own type and body, so no other
 * field may be declared here (Gson refuses a JSON key declared twice in one class hierarchy).
 */
public class Message {

	/**
	 * The annotations fix the JSON keys: Java fields may be renamed, but the keys must stay as the
	 * server uses them.
	 */
	@SerializedName("userType")
	private int userType;
	@SerializedName("account")
	private String account;
	@SerializedName("from")
	private String from;
	@SerializedName("to")
	private String to;

	/**
	 * Gson creates instances through this constructor, so fields missing from the JSON keep their
	 * defaults (0 or null).
	 */
	public Message() {
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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
}
