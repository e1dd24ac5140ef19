/*
 * Declares a checked exception that carries only a message string, so callers must catch or
 * declare it.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception;

public class ChatRequestNotfoundException extends Exception {
	public ChatRequestNotfoundException(String msg) {
		super(msg);
	}
}
