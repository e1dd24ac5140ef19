/*
 * Represents one chat message event in a monitoring stream, mapped from JSON by Gson through the
 * annotated key names. Values specific to chat messages live in this class. The common envelope
 * values (type, from, to, account, chat type, user type, timestamp) are read and written through
 * the parent class. Every override below just forwards to the parent, so their behaviour is the
 * parent's.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor;

import com.google.gson.annotations.SerializedName;

public class MonitorChatResponse extends MonitorMessageResponse {

    @SerializedName("aname")
    private String aname;

    /**
     * The message text is held as a plain string, while the file variant maps the same body key to
     * a structured object instead.
     */
    @SerializedName("body")
    private String body;

    /**
     * Primitive ints stay 0 when the key is absent from the JSON, so a real 0 cannot be told apart
     * from a missing value.
     */
    @SerializedName("ftype")
    private int ftype;

    @SerializedName("ttype")
    private int ttype;

    @SerializedName("refer")
    private String refer;

    @SerializedName("tab_id")
    private String tab_id;

    @SerializedName("vsid")
    private String vsid;

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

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

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getVsid() {
        return vsid;
    }

    public void setVsid(String vsid) {
        this.vsid = vsid;
    }

    /**
     * These overrides add nothing over the inherited methods. Changes to how the shared fields are
     * stored or checked belong in the parent, where they apply to every monitor response kind.
     */
    @Override
    public int getType() {
        return super.getType();
    }

    @Override
    public void setType(int type) {
        super.setType(type);
    }

    @Override
    public String getFrom() {
        return super.getFrom();
    }

    @Override
    public void setFrom(String from) {
        super.setFrom(from);
    }

    @Override
    public String getTo() {
        return super.getTo();
    }

    @Override
    public void setTo(String to) {
        super.setTo(to);
    }

    @Override
    public String getAccount() {
        return super.getAccount();
    }

    @Override
    public void setAccount(String account) {
        super.setAccount(account);
    }

    @Override
    public int getChatType() {
        return super.getChatType();
    }

    @Override
    public void setChatType(int chatType) {
        super.setChatType(chatType);
    }

    @Override
    public int getUserType() {
        return super.getUserType();
    }

    @Override
    public void setUserType(int userType) {
        super.setUserType(userType);
    }

    @Override
    public long getTimestamp() {
        return super.getTimestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        super.setTimestamp(timestamp);
    }
}
