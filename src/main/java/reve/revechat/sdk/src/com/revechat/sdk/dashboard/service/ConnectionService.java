/*
 * Manages the WebSocket connection to a host. connect comes in two forms, one with a secure flag
 * and one without. The service stores and reports a ConnectionState and exposes the underlying
 * SocketService (via getSocketServcie).
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.service;

import java.util.concurrent.TimeUnit;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration.ConnectionState;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.listener.WebSocketEventsListener;

public interface ConnectionService {

	public void connect (String hostName ,boolean secure,  WebSocketEventsListener listener);
	public void connect (String hostName , WebSocketEventsListener listener);
	public SocketService getSocketServcie ();
	
	public ConnectionState getConnectionState (); 
	
	public void setConnectionState (ConnectionState connectionState);
	
	/**
	 * Takes its interval as a count plus a TimeUnit; stopPing takes no arguments.
	 */
	public void initPing (long time , TimeUnit timeUnit);
	
	public void stopPing ();
	
}
