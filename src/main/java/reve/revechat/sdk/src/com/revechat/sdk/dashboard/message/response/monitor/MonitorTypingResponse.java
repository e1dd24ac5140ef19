/*
 * Represents a typing indicator event in a monitoring stream, deserialized by Gson from the
 * annotated keys. It carries only a status flag plus tab_id and vsid values. The shared envelope
 * values are left to the parent class, and every override here forwards to it.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response.monitor;

import com.google.gson.annotations.SerializedName;

public class MonitorTypingResponse extends MonitorMessageResponse {

    /**
     * This is a primitive boolean, so a missing status key yields false, the same as an explicit
     * false.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("tab_id")
    private String tab_id;

    @SerializedName("vsid")
    private String vsid;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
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
     * These overrides only call super and can be changed without affecting deserialization, since
     * Gson reads and writes the fields directly rather than calling these methods.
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
