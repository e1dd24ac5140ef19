/*
 * Holds the parameters of an archive request. type is fixed at MessageType.ARCHIVE, and subType
 * starts at RUNNING_CHAT_HISTORY but may be replaced. The caller fills in max and the four id
 * strings through setters before the object is sent.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.request;

import reve.revechat.sdk.src.com.revechat.sdk.dashboard.constants.MessageType;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.Message;

public class ArchiveRequest extends Message {
    private int      type = MessageType.ARCHIVE;
    /**
     * Defaults to the running-chat-history subtype, so a caller that never calls setSubType asks
     * for that kind of archive.
     */
    private int subType = MessageType.RUNNING_CHAT_HISTORY;
    /**
     * Left unset, max is 0, the int default.
     */
    private int             max;
    private String            agentId;
    private String      visitorId;
    private String      vsid;
    private String      servingId;

    public int getSubType() {
        return subType;
    }
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getMax() {
        return max;
    }
    public void setMax(int max) {
        this.max = max;
    }
    /**
     * There is only a getter for type, so through this class's accessors it always reads
     * MessageType.ARCHIVE.
     */
    public int getType() {
        return type;
    }
    public String getAgentId() {
        return agentId;
    }
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }
    public String getVisitorId() {
        return visitorId;
    }
    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }
    public String getVsid() {
        return vsid;
    }
    public void setVsid(String vsid) {
        this.vsid = vsid;
    }
    public String getServingId() {
        return servingId;
    }
    public void setServingId(String servingId) {
        this.servingId = servingId;
    }
    @Override
	public String toString() {
		return "ArchiveRequest [type=" + type + ", subType=" + subType
				+ ", max=" + max + ", agentId=" + agentId + ", visitorId="
				+ visitorId + ", vsid=" + vsid + ", servingId=" + servingId
				+ "]";
	}
}
