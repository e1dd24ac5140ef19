package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import java.util.Timer;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.TaskerService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.task.AutoRejectTask;

/**
 * Keeps one auto-reject timer per request id in ChatInfo.
 */
public enum TaskerServiceImpl implements TaskerService {

    INSTANCE;

    private final ChatInfo chatInfo = ChatInfo.INSTANCE;

    @Override
    public Timer addTimer(String requestId) {
        // A timer already kept for this id is cancelled first, so it cannot reject a later request.
        removeTimer(requestId);
        Timer tasker = new Timer();
        // The first run is 50,000 ms (50 s) after scheduling and then every 50 s until cancelled.
        tasker.schedule(new AutoRejectTask(requestId), 50000, 50000);
        chatInfo.getTimer().put(requestId, tasker);
        return tasker;
    }

    @Override
    public void removeTimer(String requestId) {
        // Cancels the timer's thread before removing the entry; an unknown id is ignored.
        Timer task = getTimer(requestId);
        if (task != null) {
            task.cancel();
            chatInfo.getTimer().remove(requestId);
        }
    }

    @Override
    public Timer getTimer(String requestId) {
        return chatInfo.getTimer().get(requestId);
    }

}
