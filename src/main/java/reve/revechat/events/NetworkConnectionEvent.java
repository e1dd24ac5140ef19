package reve.revechat.events;

/**
 * Posted on the EventBus when the network or the chat server connection is lost (false) or back
 * (true).
 */
public class NetworkConnectionEvent {
    private boolean connected;

    /**
     * The state is fixed when the event is made and cannot change.
     */
    public NetworkConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
