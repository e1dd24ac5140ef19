package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Agent profile (type 106): "to" is the agent's own id, "account" the account, status 1 online and
 * 0 offline, and the profile details under "profile".
 */
public class ProfileResponse extends Message {

	@SerializedName("type")
	private int type;

	/**
	 * 0 when the key is absent, which reads as offline.
	 */
	@SerializedName("status")
	private int status;

	/**
	 * Null when the message has no "profile" object.
	 */
	@SerializedName("profile")
	private AgentProfileResponse profile;

	public int getStatus() {
		return status;
	}

	public AgentProfileResponse getProfile() {
		return profile;
	}
}
