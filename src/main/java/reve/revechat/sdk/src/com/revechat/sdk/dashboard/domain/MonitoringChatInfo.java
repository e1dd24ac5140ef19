/*
 * Tracks monitored chats in one shared enum instance: a map from a string key to each chat's
 * ChatEntity, plus a set of keys for ongoing monitored chats. Getters return the live collections,
 * so changes made through them are seen by every caller, while setters swap in a whole new
 * collection.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain;

import java.util.HashMap;
import java.util.HashSet;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;

public enum MonitoringChatInfo {
    INSTANCE;
    private HashMap<String, ChatEntity> monitoringChatEntity = new HashMap<String, ChatEntity>();
    private HashSet<String> monitoringOngoingChat = new HashSet<String>();

    public HashSet<String> getMonitoringOngoingChat() {
        return monitoringOngoingChat;
    }

    public void setMonitoringOngoingChat(HashSet<String> monitoringOngoingChat) {
        this.monitoringOngoingChat = monitoringOngoingChat;
    }

    public HashMap<String, ChatEntity> getMonitoringChatEntity() {
        return monitoringChatEntity;
    }

    public void setMonitoringChatEntity(HashMap<String, ChatEntity> monitoringChatEntity) {
        this.monitoringChatEntity = monitoringChatEntity;
    }
}
