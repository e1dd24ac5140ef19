/*
 * Wraps the Java-WebSocket client: outgoing objects are turned into JSON by MessageConverter
 * before sending, and each socket event (open, message, close, error) is passed straight to the
 * WebSocketEventsListener set on it.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import java.net.URI;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.listener.WebSocketEventsListener;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.SocketService;

public class SocketServiceImpl extends WebSocketClient implements SocketService {
    private WebSocketClient client;
    private WebSocketEventsListener listener;
    final MessageConverter messageConverter = MessageConverter.INSTANCE;

    public SocketServiceImpl(URI serverUri) {
        super(serverUri);
    }

    /**
     * Must be called before connect, since every event callback below calls the listener with no
     * null check.
     */
    @Override
    public void setListener(WebSocketEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public void send(Object message) {
        // The object is serialized to JSON text and sent as a text frame.
        super.send(messageConverter.toJson(message));
    }

    @Override
    public void connect() {
        super.connect();
    }

    @Override
    public boolean connectBlocking() throws InterruptedException {
        return super.connectBlocking();
    }

    @Override
    public void disconnect() {
        // Closes the connection through the parent's close; the close event then reaches the
        // listener through onClose.
        super.close();
    }

    @Override
    public void setWebSocketFactory(DefaultSSLWebSocketClientFactory factory) {
        super.setWebSocketFactory(factory);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        listener.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        listener.onError(ex);

    }

    @Override
    public void onMessage(String message) {
        listener.onMessage(message);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        listener.onOpen(handshakedata);
    }

}
