/*
 * Groups the widget and idle-timeout settings that Gson reads from the widgetSettings and
 * idleTimeoutSettings keys into two nested objects.
 */
package reve.revechat.sdk.src.com.revechat.sdk.dashboard.message.response;

import com.google.gson.annotations.SerializedName;

public class Settings {
    @SerializedName("widgetSettings")
    private WidgetSettings widgetSettings;

    @SerializedName("idleTimeoutSettings")
    private IdleTimeoutSettings idleTimeoutSettings;


    public WidgetSettings getWidgetSettings() {
        return widgetSettings;
    }

    public void setWidgetSettings(WidgetSettings widgetSettings) {
        this.widgetSettings = widgetSettings;
    }

    public IdleTimeoutSettings getIdleTimeoutSettings() {
        return idleTimeoutSettings;
    }

    public void setIdleTimeoutSettings(IdleTimeoutSettings idleTimeoutSettings) {
        this.idleTimeoutSettings = idleTimeoutSettings;
    }

	@Override
	public String toString() {
		return "Settings{" +
				"widgetSettings=" + widgetSettings +
				", idleTimeoutSettings=" + idleTimeoutSettings +
				'}';
	}
}
