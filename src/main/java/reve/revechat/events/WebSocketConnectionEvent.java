package reve.revechat.events;

/**
 * Posted on the EventBus by the socket services when their WebSocket closes; the flag is true for
 * that close.
 */
public class WebSocketConnectionEvent {
    private boolean socketConnected;

    /**
     * The poster sets the flag; this class never checks the socket itself.
     */
    public WebSocketConnectionEvent(boolean socketConnected) {
        this.socketConnected = socketConnected;
    }

    public boolean isSocketConnected() {
        return socketConnected;
    }
}
