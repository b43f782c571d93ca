/*
 * Runs the member SDK's server login. login signs appid, token, lt and device id with the app key
 * and sends them to user/login. On code 0 it stores rid and lk in MtConfig.mtUserInfo and then
 * reports to MTSDK._callback. Failures report -1 with a network message or the server's msg.
 * isAuthLogin is read by MTSDK.onResume to decide whether to attempt the authorization login.
 */
package com.peltevan.mtsdk.core;

import android.content.Context;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MtCore {
    public static MTPLog log = MTPLog.getInstance();
    // 已跳转 gulugulu 授权, 等待其回调
    public static boolean isAuthLogin;
    public static boolean isRetrieve;
    private static final MtCore instance = new MtCore();

    public static MtCore instance() {
        return instance;
    }

    /**
     * 用登录 token 向服务器登录, 成功后保存 rid 和 lk
     */
    public void login(String token, Context context, int lt, Object extra, Object listener) {
        JSONObject data = new JSONObject();
        try {
            data.put("appid", MtConfig.mtAppId);
            data.put("token", token);
            data.put("lt", lt);
            // A JSONException from any put is only logged, and the request is still sent.
            data.put("device", Utils.getDeviceId());
        } catch (JSONException e) {
            log.e(e);
        }
        // With the keys sorted, the signed string runs appid=…&device=…&lt=…&token=…, followed by
        // the sign made with mtAppKey.
        String url = SignMaker.getSignUrl(data, HttpContants.getBillingUrl(HttpContants.USER_LOGIN), 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,httpCode:" + httpCode + ",response:" + response);
                // A non-200 status reports -1 without parsing the body.
                if (httpCode != 200) {
                    MTSDK._callback.onLogin(-1, "network::connect failure.");
                    return;
                }
                JSONObject json = new JSONObject(response);
                if (json.getInt("code") == 0) {
                    JSONObject user = json.getJSONObject("data");
                    // These fields are written before the callback, so YeSDK's onLogin can read
                    // them from MtConfig.mtUserInfo.
                    MtConfig.mtUserInfo.setRid(user.getString("rid"));
                    MtConfig.mtUserInfo.setLk(user.getString("lk"));
                    // On success the callback message is the whole data object as JSON text.
                    MTSDK._callback.onLogin(0, user.toString());
                } else {
                    MTSDK._callback.onLogin(-1, json.optString("msg"));
                }
            }
        });
    }
}
