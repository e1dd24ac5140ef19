package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl;

import android.util.Log;

import reve.revechat.common.CommonVariable;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.helper.MessageConverter;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.ConnectionService;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.MessageSenderService;

/**
 * Sends through CommonVariable.webSocket (the app's socket) or, when that is null, through
 * ConnectionServiceImpl's socket (the console driver's). When both are null the message is dropped
 * without notice.
 */
public enum MessageSenderServiceImpl implements
		MessageSenderService {

	INSTANCE;

	private final ConnectionService connectionService = ConnectionServiceImpl.INSTANCE;

	private final MessageConverter messageConverter = MessageConverter.INSTANCE;

	@Override
	public void send(Object message) {
		if (CommonVariable.webSocket != null) {
			// Logs every outgoing request body at error level, and the message is converted to
			// JSON twice.
			Log.e("request body: ", messageConverter.toJson(message));
			CommonVariable.webSocket.send(messageConverter.toJson(message));
		} else if (connectionService.getSocketServcie() != null) {
			connectionService.getSocketServcie().send(message);
		}

	}

}
