package com.peltevan.mtsdk.core.interfaces;

/**
 * 登录和支付的结果: code 0 成功, 其他失败
 */
public interface MTSDKCallback {
    void onLogin(int code, String msg);

    void onPay(int code, String msg);
}
