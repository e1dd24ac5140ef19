package reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain;

import java.util.UUID;

/**
 * Enum singleton for the signed-in agent's profile, filled from the profile message (type 106).
 * The session id is made here and is never null; reset() returns the rest to the logged-out state.
 */
public enum AgentProfileInfo {
	INSTANCE;

	private String accountId;
	private String account;
	private String name;
	private int userType;
	private int status;
	private String profilePicture;
	private String designation;
	private String phoneNo;
	/**
	 * A new random id at each process start and at each reset(), so every login session has its
	 * own.
	 */
	private String sid = UUID.randomUUID().toString();
	/**
	 * False until setLoggedIn(true); reset() sets it back to false.
	 */
	private boolean loggedIn;
	/**
	 * Public, because the response processor in another package lowers it on each ping reply.
	 */
	public int pingCounter;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	/**
	 * Never null: it is set at creation and made anew by reset().
	 */
	public String getSid() {
		return sid;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Clears the profile only; the other singletons are cleared by the callers. A new session id
	 * is made for the next login.
	 */
	public void reset() {
		accountId = null;
		account = null;
		name = null;
		userType = 0;
		status = 0;
		profilePicture = null;
		designation = null;
		phoneNo = null;
		// Made anew rather than cleared, so getSid() never returns null.
		sid = UUID.randomUUID().toString();
		loggedIn = false;
		// Back to 0, so the next session counts ping replies from zero.
		pingCounter = 0;
	}
}
