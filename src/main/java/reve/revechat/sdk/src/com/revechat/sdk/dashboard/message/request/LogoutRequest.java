/*
 * Builds a logout message whose only own field, type, is fixed at MessageType.LOGOUT and written
 * under the key "type".
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import com.google.gson.annotations.SerializedName;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

public class LogoutRequest extends Message {
	@SerializedName("type")
    private int    type = MessageType.LOGOUT;
	public int getType() {
        return type;
    }
}
