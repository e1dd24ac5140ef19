package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor.MonitorTypingResponse;

/**
 * Typing event (type 118) from "from"; the same keys as the monitored typing event.
 */
public class TypingResponse extends MonitorTypingResponse {
}
