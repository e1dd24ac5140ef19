/*
 * A read-only holder that Gson fills from the profile JSON. There are no setters, each field maps
 * to the key in its SerializedName, and a key missing from the JSON leaves that field null.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * The "profile" object of the type-106 message; profilePicture is a path under
 * CommonVariable.agentProfilePicUrl.
 */
public class AgentProfileResponse {

	@SerializedName("name")
	private String name;

	@SerializedName("profilePicture")
	private String profilePicture;

	@SerializedName("designation")
	private String designation;

	@SerializedName("phoneNo")
	private String phoneNo;

	public String getName() {
		return name;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	public String getDesignation() {
		return designation;
	}

	public String getPhoneNo() {
		return phoneNo;
	}
}
