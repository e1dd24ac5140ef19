/*
 * Gives access to the monitoring chat state held in the MonitoringChatInfo singleton. Single
 * entities are read and stored by id, while the whole entity map and the ongoing set are returned
 * as held, so any change a caller makes to them changes the shared state.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import java.util.HashMap;
import java.util.HashSet;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.MonitoringChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto.ChatEntity;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MonitoringService;

public enum MonitoringServiceImpl implements MonitoringService {

    INSTANCE;

   MonitoringChatInfo monitoringChatInfo = MonitoringChatInfo.INSTANCE;

    @Override
    public ChatEntity getMonitoringChatEntity(String id){
        return monitoringChatInfo.getMonitoringChatEntity().get(id);
    }

    @Override
    public void putMonitoringChatEntity(String key, ChatEntity chatEntity) {
        monitoringChatInfo.getMonitoringChatEntity().put(key,chatEntity);
    }

    @Override
    public HashSet<String> getMonitoringOngoingChat() {
        return monitoringChatInfo.getMonitoringOngoingChat();
    }

    @Override
    public HashMap<String, ChatEntity> getMonitoringChatEntity() {
        return monitoringChatInfo.getMonitoringChatEntity();
    }


}
