package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

/**
 * Does not extend Message, so none of the inherited addressing fields are included; only stanza
 * and type 22 are present.
 */
public class SupportRequest{
    private StanzaRequest stanza;
    private int type = 22;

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
