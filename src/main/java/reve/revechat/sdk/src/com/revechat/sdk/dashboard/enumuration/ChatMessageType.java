/*
 * Lists seven message kinds, from WHISPER to TEXT, as plain constants with no fields or custom
 * methods.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.enumuration;

public enum ChatMessageType {
	WHISPER, CHAT, AGENTTOAGENT, FILE, VOICE, URL, TEXT;
}
