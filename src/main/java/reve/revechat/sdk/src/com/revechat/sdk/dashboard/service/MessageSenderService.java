/*
 * Single send point that accepts any request object; AuthServiceImpl passes LoginRequest and
 * LogoutRequest through it.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

public interface MessageSenderService {
	public void send (Object object);
}
