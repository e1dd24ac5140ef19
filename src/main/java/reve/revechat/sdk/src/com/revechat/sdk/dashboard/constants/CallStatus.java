/*
 * Holds the fixed display labels for call states as shared string constants that callers show or
 * compare directly.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants;

public class CallStatus {
	public final static String TRYING = "Connecting";
	public final static String RINGING = "Ringing";
	public final static String CONNECTED = "Connected";
	public final static String DISCONNECTED = "Disconnected";
	public final static String INCOMING = "Incoming Call";
	public final static String CONNECTING = "";
}
