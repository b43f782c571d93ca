/*
 * Static entry point to the member SDK. init stores the result callback and copies the MT_*
 * metadata into MtConfig. login opens MTPUsercenterRootAty in login mode when gulugulu is present.
 * onResume passes the activity's intent to AuthorizationLogin while MtCore.isAuthLogin is set. pay
 * looks up the product with an app-key-signed request, then opens the same activity as a recharge
 * screen. Results go to the stored _callback, so init must run before login, pay or any server
 * response.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.UserInfo;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员 SDK 入口: 初始化、gulugulu 授权登录、登出、支付(充值中心)
 */
public class MTSDK {
    /**
     * Shared with MtCore and MTPUsercenterRootAty, which report straight through it. It is null
     * until init runs.
     */
    public static MTSDKCallback _callback;

    /** Reads the MT_* settings; false when MT_APP_ID is missing. */
    public static boolean init(Activity activity, MTSDKCallback callback) {
        _callback = callback;
        Bundle meta = Utils.getMetaData();
        MtConfig.mtAppId = meta.getString("MT_APP_ID");
        MtConfig.mtAppKey = meta.getString("MT_APP_KEY");
        MtConfig.mtPayKey = meta.getString("MT_PAY_KEY");
        MtConfig.mtChannelId = meta.getString("MT_CHANNEL_ID");
        MtConfig.mtServer = meta.getString("MT_SERVER");
        // TextUtils.isEmpty treats an empty string the same as a missing key.
        return !TextUtils.isEmpty(MtConfig.mtAppId);
    }

    public static void login(Activity activity) {
        // When gulugulu is not installed, the callback gets -1 at once and no activity starts.
        if (new AuthorizationLogin(activity).isGuluguluInstalled()) {
            activity.startActivity(new Intent(activity, MTPUsercenterRootAty.class).putExtra(MTPUsercenterRootAty.EXTRA_LOGIN, true));
        } else {
            _callback.onLogin(-1, "gulugulu not installed");
        }
    }

    /** gulugulu 的授权结果作为启动 activity 的 intent 返回 */
    public static void onResume(Activity activity) {
        // The flag keeps ordinary resumes from trying a login. The authorization result is read
        // from the activity's current intent.
        if (MtCore.isAuthLogin) {
            new AuthorizationLogin(activity).tryLogin(activity.getIntent(), activity);
        }
    }

    public static void logout() {
        // Only the member SDK's user record is reset, and no server request is made.
        MtConfig.mtUserInfo = new UserInfo();
    }

    /** 查询商品后打开充值中心 */
    public static void pay(final Activity activity, final String productId, final String orderId, final String notifyUrl, final String extend) {
        JSONObject data = new JSONObject();
        // A failure here is only logged, and the request still goes out with whatever data holds.
        try {
            data.put("product_id", productId);
        } catch (JSONException e) {
            MtCore.log.e(e);
        }
        // Signed with type 1, so the query is product_id=P1&sign=MD5("product_id=P1" + app key).
        HttpUtil.get(SignMaker.getSignUrl(data, HttpContants.getBillingUrl(HttpContants.PRODUCT_INFO), 1), new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                JSONObject json = httpCode == 200 ? new JSONObject(response) : null;
                if (json == null || json.getInt("code") != 0) {
                    // A network failure or a nonzero code reports -1 to onPay and opens no screen.
                    _callback.onPay(-1, json == null ? "network::connect failure." : json.optString("msg"));
                    return;
                }
                JSONObject product = json.getJSONObject("data");
                Bundle args = new Bundle();
                // This bundle becomes the charge fragment's arguments through EXTRA_ARGS.
                // setPaymentCallback later reads productId and tradeNo back from it.
                args.putInt("source", 1);
                args.putString("productId", productId);
                args.putString("productName", product.getString("name"));
                args.putInt("price", product.getInt("price"));
                args.putString("tradeNo", orderId);
                args.putString("notifyUrl", notifyUrl);
                args.putString("para", extend);
                args.putString("serverName", "");
                args.putInt("coupon", -1);
                args.putInt("id", 0);
                // The activity passed to pay is held by the response handler and used only once
                // the product data arrives.
                activity.startActivity(new Intent(activity, MTPUsercenterRootAty.class).putExtra(MTPUsercenterRootAty.EXTRA_ARGS, args));
            }
        });
    }
}
