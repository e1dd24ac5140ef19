/*
 * Groups a vcard response, an archive response, a list of chat messages and a flag telling whether
 * history has been received.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.dto;

import java.util.LinkedList;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.ArchiveResponse;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.VcardReponse;

/**
 * The Class ChatEntity.
 */
public class ChatEntity {

	private VcardReponse vcard;
	private ArchiveResponse visitorArchive;
	private boolean historyReceived;
	private LinkedList<ChatMessageDTO> messages;

	/**
	 * Every field starts non-null, with empty response objects, an empty list and the flag false,
	 * so callers can read and append before any data arrives.
	 */
	public ChatEntity() {
		this.vcard = new VcardReponse();
		this.visitorArchive = new ArchiveResponse();
		this.historyReceived = false;
		this.messages = new LinkedList<ChatMessageDTO>();
	}

	public boolean isHistoryReceived() {
		return historyReceived;
	}

	public void setHistoryReceived(boolean historyReceived) {
		this.historyReceived = historyReceived;
	}

	public VcardReponse getVcard() {
		return vcard;
	}

	public void setVcard(VcardReponse vcard) {
		this.vcard = vcard;
	}

	public ArchiveResponse getVisitorArchive() {
		return visitorArchive;
	}

	public void setVisitorArchive(ArchiveResponse visitorArchive) {
		this.visitorArchive = visitorArchive;
	}

	/**
	 * Returns the live list rather than a copy, so adding to or removing from it changes this
	 * entity directly.
	 */
	public LinkedList<ChatMessageDTO> getMessages() {
		return messages;
	}

	public void setMessages(LinkedList<ChatMessageDTO> messages) {
		this.messages = messages;
	}

}
