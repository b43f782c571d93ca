/*
 * Holds the channel id and extra string that YeSDK.init copies from the YESDK_CHANNEL_ID and
 * YESDK_EXTRA metadata. Both keep their defaults until init runs.
 */
package cn.peltevan.yesdk.controllers.entity;

public class AppInfo {
    private int yesdkChannelId;
    private String yesdkExtra;

    public int getYesdkChannelId() {
        return yesdkChannelId;
    }

    public void setYesdkChannelId(int yesdkChannelId) {
        this.yesdkChannelId = yesdkChannelId;
    }

    public String getYesdkExtra() {
        return yesdkExtra;
    }

    public void setYesdkExtra(String yesdkExtra) {
        this.yesdkExtra = yesdkExtra;
    }
}
