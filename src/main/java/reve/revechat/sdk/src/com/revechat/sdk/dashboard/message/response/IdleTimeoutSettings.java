/*
 * Holds the idle-timeout part of the settings reply: an on/off flag for inactivity handling and an
 * int period. Gson reads both from their JSON keys, and they default to false and 0 when the keys
 * are absent.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

public class IdleTimeoutSettings {

    @SerializedName("isInactivityEnabled")
    boolean isInactivityEnabled;

    @SerializedName("inactivityPeriod")
    int inactivityPeriod;
    public boolean isInactivityEnabled() {
        return isInactivityEnabled;
    }

    public void setInactivityEnabled(boolean isInactivityEnabled) {
        this.isInactivityEnabled = isInactivityEnabled;
    }

    public int getInactivityPeriod() {
        return inactivityPeriod;
    }

    public void setInactivityPeriod(int inactivityPeriod) {
        this.inactivityPeriod = inactivityPeriod;
    }

	@Override
	public String toString() {
		return "IdleTimeoutSettings{" +
				"isInactivityEnabled=" + isInactivityEnabled +
				", inactivityPeriod=" + inactivityPeriod +
				'}';
	}
}
