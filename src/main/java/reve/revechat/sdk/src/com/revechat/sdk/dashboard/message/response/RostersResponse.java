/*
 * Receives a roster list reply: a type, counts of incoming and outgoing chats, and the
 * RosterItemResponse entries under the JSON key rosters. Gson fills all of these on top of the
 * Message base fields.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

public class RostersResponse extends Message {

	@SerializedName("type")
	private int type;

	@SerializedName("numberOfIncomingChat")
	private int numberOfIncomingChat;

	@SerializedName("numberOfOutgoingChat")
	private int numberOfOutgoingChat;

	/**
	 * The field and its accessors are spelled roosters while the key is rosters, and the
	 * annotation links them. The list is null when the key is absent, and nothing here keeps the
	 * two counts in step with its size.
	 */
	@SerializedName("rosters")
	List<RosterItemResponse> roosters;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNumberOfIncomingChat() {
		return numberOfIncomingChat;
	}

	public void setNumberOfIncomingChat(int numberOfIncomingChat) {
		this.numberOfIncomingChat = numberOfIncomingChat;
	}

	public int getNumberOfOutgoingChat() {
		return numberOfOutgoingChat;
	}

	public void setNumberOfOutgoingChat(int numberOfOutgoingChat) {
		this.numberOfOutgoingChat = numberOfOutgoingChat;
	}

	public List<RosterItemResponse> getRoosters() {
		return roosters;
	}

	public void setRoosters(List<RosterItemResponse> roosters) {
		this.roosters = roosters;
	}
}
