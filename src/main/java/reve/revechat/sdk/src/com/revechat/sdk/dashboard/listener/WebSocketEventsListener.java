/*
 * Declares four socket callbacks: open with its handshake, incoming text, close with code, reason
 * and remote flag, and error.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.listener;

import org.java_websocket.handshake.ServerHandshake;

public interface WebSocketEventsListener {
	void onOpen(ServerHandshake handshakedata);
	void onMessage(String message);
	void onClose(int code, String reason, boolean remote);
	void onError(Exception e);
}
