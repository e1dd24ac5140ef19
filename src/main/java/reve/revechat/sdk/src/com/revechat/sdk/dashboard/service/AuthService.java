/*
 * Entry points for agent sign-in, sign-out and the remote-login event; each returns nothing to the
 * caller.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.LoginDTO;

public interface AuthService {

	void login (LoginDTO loginDTO);

	void onRemoteLogin();

	void logOut();

}
