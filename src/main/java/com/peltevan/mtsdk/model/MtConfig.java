package com.peltevan.mtsdk.model;

/**
 * SDK 配置, 由 MTSDK.init 从 manifest 的 meta-data 读入
 */
public class MtConfig {
    public static String mtAppId, mtAppKey, mtPayKey, mtChannelId, mtServer;
    public static UserInfo mtUserInfo = new UserInfo();
    // 微信支付, 默认不配置
    public static String wxAppId = "", wxPayAppKey = "", wxPayPartnerId = "";
}
