/*
 * Billing API paths that getBillingUrl appends directly to MtConfig.mtServer. The server value
 * must therefore end with "/" for a result like .../user/login.
 */
package com.peltevan.mtsdk.common.config;

import com.peltevan.mtsdk.model.MtConfig;

public class HttpContants {
    public static final String USER_LOGIN = "user/login";
    public static final String USER_BALANCE = "user/balance";
    public static final String PRODUCT_INFO = "product/info";
    public static final String CHARGE_CHANNEL_LIST = "charge/channels";
    public static final String CHARGE_RECHARGE = "charge/recharge";
    public static final String CHARGE_INTERNAL = "charge/internal";

    public static String getBillingUrl(String path) {
        return MtConfig.mtServer + path;
    }
}
