package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Agent chat start (type 769) or end (770): the agent "from" and the visitor "with".
 */
public class ChatStatusReponse extends Message {

	/**
	 * No getter, so start and end cannot be told apart from this object alone.
	 */
	@SerializedName("type")
	private int type;

	@SerializedName("with")
	private String with;

	public String getWith() {
		return with;
	}
}
