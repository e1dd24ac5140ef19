package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * One agent of the roster (an item of type 25, or alone as type 1793). rosterId is the agent's id;
 * engaged counts its running chats out of limit.
 */
public class RosterItemResponse {

	@SerializedName("rosterId")
	private String rosterId;

	@SerializedName("name")
	private String name;

	@SerializedName("status")
	private String status;

	@SerializedName("engaged")
	private int engaged;

	@SerializedName("limit")
	private int limit;

	@SerializedName("profilePicture")
	private String profilePicture;

	public String getRosterId() {
		return rosterId;
	}

	public void setRosterId(String rosterId) {
		this.rosterId = rosterId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getEngaged() {
		return engaged;
	}

	public void setEngaged(int engaged) {
		this.engaged = engaged;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}
}
