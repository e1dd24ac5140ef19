/*
 * Reacts to socket events by updating the shared connection state and handing incoming text to the
 * response processor. Opening marks the connection CONNECTED, calls initPing with an argument of
 * ten seconds, and starts a new thread running the processor's runnable. Close and error both mark
 * the connection DISCONNECTED and ignore the code, reason and exception they are given.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.listener.impl;

import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ConnectionState;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.listener.WebSocketEventsListener;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.ResponseProcessor;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.impl.ResponseProcessorImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ConnectionService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ConnectionServiceImpl;

public class WebSocketEvensListenerImpl implements WebSocketEventsListener {

	/**
	 * All three collaborators are the shared INSTANCE singletons, so the state set here is the
	 * same state every other user of these services reads.
	 */
	private final ConnectionService connectionService = ConnectionServiceImpl.INSTANCE;
	private final MessageConverter messageConverter = MessageConverter.INSTANCE;
	private final ResponseProcessor responseProcessor = ResponseProcessorImpl.INSTANCE;

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		connectionService.setConnectionState(ConnectionState.CONNECTED);
		connectionService.initPing(10L, TimeUnit.SECONDS);
		new Thread(responseProcessor.getRunnable()).start();
	}

	@Override
	public void onMessage(String message) {
		// A JSONException is printed and swallowed, so one malformed message does not escape into
		// the socket library's callback.
		try {
			responseProcessor.processResponse(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		connectionService.setConnectionState(ConnectionState.DISCONNECTED);
	}

	@Override
	public void onError(Exception e) {
		connectionService.setConnectionState(ConnectionState.DISCONNECTED);
	}
}
