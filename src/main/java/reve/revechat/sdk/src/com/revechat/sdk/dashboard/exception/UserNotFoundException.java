/*
 * Declares a checked exception built from a message string alone, so callers must catch or declare
 * it.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception;

public class UserNotFoundException extends Exception {
	public UserNotFoundException(String msg) {
		super(msg);
	}
}
