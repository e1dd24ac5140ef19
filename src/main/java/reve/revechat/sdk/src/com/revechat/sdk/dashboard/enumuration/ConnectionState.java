/*
 * Lists four connection states; the socket listener sets CONNECTED on open and DISCONNECTED on
 * close or error.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

/**
 * The connection state.
 */
public enum ConnectionState {
	CONNECTING,
	CONNECTED,
	RECONNECTING,
	DISCONNECTED;
}
