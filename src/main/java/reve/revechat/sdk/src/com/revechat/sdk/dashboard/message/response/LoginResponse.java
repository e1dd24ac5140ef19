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

	@SerializedName("settings")
	private Settings settings;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}
}
