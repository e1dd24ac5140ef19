package reve.revechat.events;

/**
 * Posted on the EventBus when the screen turns on (true) or off (false).
 */
public class WakeLockEvent {
    private boolean screenOn;

    /**
     * Holds only the screen state, fixed when the event is posted; no wake lock is taken here.
     */
    public WakeLockEvent(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
