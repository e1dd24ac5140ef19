package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

/**
 * Login request; type 16 (MessageType.LOGIN) is fixed by the initialiser, and the reply of type 16
 * is read as LoginResponse. The password is the hex SHA-1 of the one typed.
 */
public class LoginRequest extends Message {
	/**
	 * No setter exists, so every instance is sent as type 16. Gson forbids Message from declaring
	 * another "type" key.
	 */
	@SerializedName("type")
	private int type = MessageType.LOGIN;
	/**
	 * 40 hex characters: SHA-1 gives 20 bytes, two characters each.
	 */
	@SerializedName("password")
	private String password;
	@SerializedName("name")
	private String name;
	@SerializedName("deviceToken")
	private String deviceToken;
	@SerializedName("sid")
	private String sid;
	@SerializedName("browser")
	private String browser;
	/**
	 * A primitive, so it is always sent, as false unless setRTC(true) runs.
	 */
	@SerializedName("isRTC")
	private boolean isRTC;

	public LoginRequest() {
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setBrowser(String browser) {
		this.browser = browser;
	}
	public void setRTC(boolean isRTC) {
		this.isRTC = isRTC;
	}
}
