package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import java.util.ArrayList;
import java.util.Map;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.MonitorRunningMessageItem;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor.MonitorMessageResponse;

/**
 * Running chats to monitor (type 32 with "runningChatList"), grouped by agent id. Built by hand in
 * the response processor, not by Gson.
 */
public class RunningChatListResponse extends MonitorMessageResponse {

	/**
	 * Null on a new instance; check it before iterating.
	 */
	private Map<String, ArrayList<MonitorRunningMessageItem>> runningChatList;

	public RunningChatListResponse() {
	}

	/**
	 * Returns the map itself, so changes made by a caller show here.
	 */
	public Map<String, ArrayList<MonitorRunningMessageItem>> getRunningChatList() {
		return runningChatList;
	}

	public void setRunningChatList(Map<String, ArrayList<MonitorRunningMessageItem>> runningChatList) {
		this.runningChatList = runningChatList;
	}
}
