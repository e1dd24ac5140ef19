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

	/**
	 * Text here, unlike ProfileResponse's numeric status, so compare as strings.
	 */
	@SerializedName("status")
	private String status;

	/**
	 * For example, engaged 3 with limit 5 leaves room for 2 more chats.
	 */
	@SerializedName("engaged")
	private int engaged;

	@SerializedName("limit")
	private int limit;

	@SerializedName("profilePicture")
	private String profilePicture;

	public String getRosterId() {
		return rosterId;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public int getEngaged() {
		return engaged;
	}

	/**
	 * Only engaged can change after parsing; limit stays as received.
	 */
	public void setEngaged(int engaged) {
		this.engaged = engaged;
	}

	public int getLimit() {
		return limit;
	}

	public String getProfilePicture() {
		return profilePicture;
	}
}
