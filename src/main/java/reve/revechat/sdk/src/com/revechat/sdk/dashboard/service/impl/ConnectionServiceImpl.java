/*
 * Owns one socket connection to a chat server and a ping schedule over it. connect builds a
 * SocketServiceImpl for the given URI, sets the listener, installs a TLS socket factory when asked
 * and starts the connection. The socket is then reachable through getSocketServcie, which
 * MessageSenderServiceImpl uses when the app has no socket of its own. connectionState changes
 * only through setConnectionState.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ConnectionState;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.listener.WebSocketEventsListener;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.factory.MessageFactory;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request.PingMessageRequest;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ConnectionService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.SocketService;

public enum ConnectionServiceImpl implements ConnectionService {

    INSTANCE;
    private ScheduledExecutorService pingService;
    private SocketService socketServcie;
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    final MessageConverter messageConverter = MessageConverter.INSTANCE;


    @Override
    public void connect(String uri, boolean isSSL, WebSocketEventsListener listener) {
        // connect never changes connectionState itself; while it stays DISCONNECTED, each call
        // replaces socketServcie with a new socket.
        if (connectionState == ConnectionState.DISCONNECTED) {
            try {
                socketServcie = new SocketServiceImpl(new URI(uri));
                socketServcie.setListener(listener);
                if (isSSL) {
                    SSLContext sc = null;
                    try {
                        // init with three nulls uses the platform's default key managers, trust
                        // managers and random source.
                        sc = SSLContext.getInstance("TLS");
                        sc.init(null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    socketServcie.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sc));
                }
                socketServcie.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void connect(String uri, WebSocketEventsListener listener) {
        // The plain, non-TLS form of connect.
        this.connect(uri,false,listener);
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }


    @Override
    public SocketService getSocketServcie() {
        return this.socketServcie;
    }

    @Override
    public void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * Each call stops an earlier executor and creates a new one. The first ping is sent after one
     * full interval, then one every interval, through socketServcie.
     */
    @Override
    public void initPing(long pingInterval, TimeUnit unit) {
        stopPing();
        pingService = Executors.newScheduledThreadPool(1);
        pingService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PingMessageRequest pingMessageRequest = MessageFactory.INSTANCE.createPingMessage();
                socketServcie.send(pingMessageRequest);
            }
        }, pingInterval, pingInterval, unit);
    }

    @Override
    public void stopPing() {
        if (pingService != null) {
            // shutdown lets a running ping finish and, under the executor's default policy, stops
            // later periodic runs; the field keeps the old executor until initPing replaces it.
            pingService.shutdown();
        }
    }

}
