/*
 * Low-level WebSocket client contract: set an SSL factory and an event listener, connect with or
 * without blocking, send any message object, and disconnect.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.listener.WebSocketEventsListener;

public interface SocketService {

	public void send (Object message);

	public void connect();

	/**
	 * Returns a success flag and can throw InterruptedException while it waits.
	 */
	public boolean connectBlocking() throws InterruptedException;
		
	/**
	 * In the Java-WebSocket library a socket factory takes effect only if it is set before
	 * connecting.
	 */
	public void setWebSocketFactory (DefaultSSLWebSocketClientFactory  sslwsf);
	
	public void setListener (WebSocketEventsListener listener);

	public void disconnect();
	
}
