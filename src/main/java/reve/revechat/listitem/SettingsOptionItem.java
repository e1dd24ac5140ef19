/*
 * Holds one settings row's display name and icon id, each exposed through a plain getter and
 * setter.
 */
package reve.revechat.listitem;

public class SettingsOptionItem {

    String settings_name;
    int iconId;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getSettings_name() {
        return settings_name;
    }

    public void setSettings_name(String settings_name) {
        this.settings_name = settings_name;
    }
}
