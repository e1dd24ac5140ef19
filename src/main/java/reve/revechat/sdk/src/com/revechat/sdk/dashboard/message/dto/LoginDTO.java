/*
 * A plain mutable holder for the login form. Each field has a getter and a setter with no checks,
 * so any field stays null until it is set.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

/**
 * Login data as typed; AuthServiceImpl hashes the plain password before sending.
 */
public class LoginDTO {

	private String from;
	private String account;
	private String password;
	private String name;
	private String deviceToken;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Returns the password exactly as it was set, because no hashing happens in this class.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
