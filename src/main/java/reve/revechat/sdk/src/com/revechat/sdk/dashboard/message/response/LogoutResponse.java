package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.LogoutRequest;

/**
 * Incoming logout (type 17), the same shape as the request: it means the agent logged in elsewhere.
 */
public class LogoutResponse extends LogoutRequest {
}
