/*
 * A timer job for one visitor uid. When it fires, it rejects that visitor's chat request if
 * getChatRequest still returns one. It then drops the uid's timer through the tasker service. If
 * the request is null by then, nothing is rejected, but the timer is still removed.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.task;

import java.util.TimerTask;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.exception.UserNotFoundException;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.CallbackService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ChatService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.TaskerService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ChatServicImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.TaskerServiceImpl;

public class AutoRejectTask extends TimerTask {
    private ChatService chatService = ChatServicImpl.INSTANCE;
    private final TaskerService taskerService = TaskerServiceImpl.INSTANCE;
    private final CallbackService callBackService = CallbackServiceImpl.INSTANCE;
    /**
     * The visitor id this task guards; set once in the constructor.
     */
    private String uid;
    public AutoRejectTask(String uid)
    {
        this.uid = uid;
    }
    @Override
    public void run() {
        if (chatService.getChatRequest(uid) != null) {
            try {
                // If rejecting throws UserNotFoundException it is swallowed, so control still
                // reaches removeTimer.
                chatService.rejectChatSession(uid);
            } catch (UserNotFoundException e) {
            }
        }
        // Runs whether or not a request was rejected, so the tasker no longer keeps this uid's
        // timer.
        taskerService.removeTimer(uid);
    }
}
