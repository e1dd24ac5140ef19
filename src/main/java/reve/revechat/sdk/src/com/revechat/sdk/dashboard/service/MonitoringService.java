/*
 * Registry of monitored chats: look up one ChatEntity, get the whole map, add an entry, or read
 * the ongoing set.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import java.util.HashMap;
import java.util.HashSet;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;

public interface MonitoringService {
	
	public ChatEntity getMonitoringChatEntity(String visitorId);

	public HashMap<String, ChatEntity> getMonitoringChatEntity();
	/**
	 * Takes a sessionId as the key, while the single-entry getter takes a visitorId.
	 */
	public void putMonitoringChatEntity(String sessionId, ChatEntity chatEntity);

	public HashSet<String> getMonitoringOngoingChat();
}
