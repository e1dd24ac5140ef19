/*
 * Wraps a StanzaRequest with a fixed MessageType.SUPPORT type, and unlike its neighbours it does
 * not extend Message.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;

public class SupportRequest{
    /**
     * Null until setStanza is called.
     */
    private StanzaRequest stanza;
    private int type = MessageType.SUPPORT;

    public StanzaRequest getStanza() {
        return stanza;
    }

    public void setStanza(StanzaRequest stanza) {
        this.stanza = stanza;
    }

    public int getType() {
		return type;
	}
}
