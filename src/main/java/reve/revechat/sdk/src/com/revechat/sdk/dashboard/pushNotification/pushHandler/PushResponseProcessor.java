/*
 * Single-method handler for a raw response string, declaring no checked exception.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushHandler;

public interface PushResponseProcessor {

    void processResponse(String response);

}
