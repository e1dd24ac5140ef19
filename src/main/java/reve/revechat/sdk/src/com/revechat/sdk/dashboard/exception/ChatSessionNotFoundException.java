/*
 * Declares a checked exception holding just a message, which callers must catch or declare in
 * their throws clause.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception;

public class ChatSessionNotFoundException extends Exception {
	public ChatSessionNotFoundException(String msg) {
		super(msg);
	}
}
