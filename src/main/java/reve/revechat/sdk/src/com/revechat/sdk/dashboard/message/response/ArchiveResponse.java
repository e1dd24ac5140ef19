package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.ArchiveRequest;

/**
 * Archive reply (type 24): the request's keys plus the messages. The list is empty, never null, on
 * a new instance, since a new ChatEntity holds one and readers copy it.
 */
public class ArchiveResponse extends ArchiveRequest {

	/**
	 * A missing key keeps it empty; an explicit null clears it.
	 */
	@SerializedName("message")
	private LinkedList<MessageReponse> message = new LinkedList<MessageReponse>();

	public ArchiveResponse() {
	}

	/**
	 * Returns the list itself, so changes made by a caller show in this response.
	 */
	public LinkedList<MessageReponse> getMessage() {
		return message;
	}
}
