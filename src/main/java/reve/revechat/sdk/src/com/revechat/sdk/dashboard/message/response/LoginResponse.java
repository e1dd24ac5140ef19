package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * Login result (type 16): response 200 means logged in, 401 wrong credentials; settings come with
 * a successful login.
 */
public class LoginResponse {

	@SerializedName("type")
	private int type;

	@SerializedName("response")
	private int response;

	/**
	 * May be null unless response is 200; check that before reading settings.
	 */
	@SerializedName("settings")
	private Settings settings;

	public int getResponse() {
		return response;
	}

	public Settings getSettings() {
		return settings;
	}
}
