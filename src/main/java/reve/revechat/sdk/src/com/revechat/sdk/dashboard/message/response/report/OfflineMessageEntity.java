/*
 * A read-only record of one offline message, filled by Gson, with its replies nested as
 * ReplyMessage items. Java serialization needs every object in the graph to be Serializable, so
 * this class, ArrayList and ReplyMessage all are, and the reply list travels with the entity.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.report;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One offline message left by a visitor. Serializable, since it is passed in an Intent extra.
 * receivedTime is epoch milliseconds, unread 1 while not replied to.
 */
public class OfflineMessageEntity implements Serializable {

	@SerializedName("visitorName")
	private String visitorName;

	@SerializedName("receivedTime")
	private long receivedTime;

	@SerializedName("subject")
	private String subject;

	@SerializedName("unread")
	private int unread;

	@SerializedName("visitorType")
	private String visitorType;

	@SerializedName("message")
	private String message;

	/**
	 * Null rather than empty when the JSON has no "replies" key, because no default list is set
	 * here.
	 */
	@SerializedName("replies")
	private ArrayList<ReplyMessage> replies;

	public OfflineMessageEntity() {
	}

	public String getVisitorName() {
		return visitorName;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public String getSubject() {
		return subject;
	}

	public int getUnread() {
		return unread;
	}

	public String getVisitorType() {
		return visitorType;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<ReplyMessage> getReplies() {
		return replies;
	}

	/**
	 * Leaves out message and replies, so the text shows only the header fields.
	 */
	@Override
	public String toString() {
		return "OfflineMessageEntity [visitorName=" + visitorName + ", receivedTime=" + receivedTime
				+ ", subject=" + subject + ", unread=" + unread + ", visitorType=" + visitorType + "]";
	}
}
