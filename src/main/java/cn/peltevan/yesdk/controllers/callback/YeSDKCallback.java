package cn.peltevan.yesdk.controllers.callback;

/**
 * action: 1 初始化, 2 登录, 3 登出, 4 支付; status: 0 成功, 1 失败
 */
public interface YeSDKCallback {
    void callback(int action, int status, String msg);
}
