/*
 * Carries one outgoing chat line: type is pinned to MessageType.CHAT with no setter, while the
 * caller sets ftype, ttype, refer, body and aname and toString echoes them.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

public class ChatMessage extends Message {
    /**
     * The explicit no-argument constructor leaves every field except type at its Java default: 0
     * for ftype and ttype, and null for the strings.
     */
    public ChatMessage(){}
    private int    type = MessageType.CHAT;
    private int   ftype;
    private int   ttype;
    private String  refer;
    private String  body;
    private String  aname;

    /** Getter and Setter  **/
    public int getFtype() {
        return ftype;
    }
    public void setFtype(int ftype) {
        this.ftype = ftype;
    }
    public int getTtype() {
        return ttype;
    }
    public void setTtype(int ttype) {
        this.ttype = ttype;
    }
    public String getRefer() {
        return refer;
    }
    public void setRefer(String refer) {
        this.refer = refer;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public String getAname() {
        return aname;
    }
    public void setAname(String aname) {
        this.aname = aname;
    }
    public int getType() {
        return type;
    }
	@Override
	public String toString() {
		// Prints body in full, so a long message gives an equally long string.
		return "ChatMessage [type=" + type + ", ftype=" + ftype + ", ttype="
				+ ttype + ", refer=" + refer + ", body=" + body + ", aname="
				+ aname + "]";
	}
}
