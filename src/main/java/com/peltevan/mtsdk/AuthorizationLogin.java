package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.Utils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * gulugulu app 授权登陆类
 */
public class AuthorizationLogin {
    private Activity activity;
    /**
     * Static so the pending id outlives this instance, since the reply may come to a different
     * one. While it is null, tryLogin ignores every reply.
     */
    static String requestId;

    /**
     * 判断 gulugulu 是否安装
     *
     * @return bool gulugulu是否安装
     */
    private boolean isAppInstalled() {
        PackageInfo info = null;
        Context ctx = activity.getBaseContext();
        try {
            // A missing package throws NameNotFoundException, which leaves info null, so the
            // method returns false.
            info = ctx.getPackageManager().getPackageInfo("cn.peltevan.gacha", 0);
        } catch (PackageManager.NameNotFoundException e) {
            MtCore.log.i("gulu app not exist");
        }
        return info != null;
    }
    
    public boolean isGuluguluInstalled(){
    	return this.isAppInstalled();
    }
    
    public AuthorizationLogin(Activity activity){
    	 this.activity = activity;
    }
    
    /**
     * 获取一个长度为 length 随机字符串(包含大小写字母、数字)
     *
     * @param length
     * @return 随机字符串
     */
    private String getRandomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // base holds 62 characters, so each position is a uniform pick from 0 to 61.
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
    
    /**
     * 发送给 gulugulu 采用Json 格式, requestID: 20位随机字符串, action: 执行操作, appID, appRID, deviceID, 以Base64编码后通过 gulugulu:// 打开
     */
    public void SendDataToGulugulu(Activity currActivity) {
        JSONObject dataJsonObj = new JSONObject();
        // This overwrites any earlier pending id, so only the reply to the latest request is
        // accepted.
        requestId = getRandomString(20);
        try {
            dataJsonObj.put("requestID", requestId);
            dataJsonObj.put("action", "auth");
            dataJsonObj.put("appID", MtConfig.mtAppId);
            dataJsonObj.put("appRID", MtConfig.mtUserInfo.getRid());
            dataJsonObj.put("deviceID", Utils.getDeviceId());
        } catch (JSONException e) {
        	MtCore.log.e(e);
        }
        MtCore.isAuthLogin = true;
        MtCore.log.i("SendDataToGulugulu device id: " + Utils.getDeviceId());
        String base64Str = Base64.encodeToString(dataJsonObj.toString().getBytes(), Base64.DEFAULT);
        Uri uri = Uri.parse("gulugulu" + "://" + base64Str);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Only the named package can handle this intent, so callers should check
        // isGuluguluInstalled first; otherwise startActivity throws ActivityNotFoundException.
        intent.setPackage("cn.peltevan.gacha");
        activity.startActivity(intent);
        // The calling activity is closed after launch, so the reply must arrive through a new
        // intent that reaches tryLogin.
        currActivity.finish();
    }
    
    /**
     * gulu 授权登陆
     */
    public void tryLogin(Intent intent, Context context) {
    	MtCore.log.i("tryLogin");
        String scheme = intent.getScheme();
        // An intent without a scheme carries no URI reply and is ignored.
        if (scheme != null) {
            Uri uri = intent.getData();
            String resultBase64Str = uri.toString().substring(scheme.length() + 3);
            try {
                // Invalid Base64 throws IllegalArgumentException, and a missing key makes
                // getString throw JSONException; the catch below only logs both, with no callback.
                String resultJsonStr = new String(Base64.decode(resultBase64Str.getBytes(), Base64.DEFAULT));
                JSONObject dataJsonObj = new JSONObject(resultJsonStr);
                if (!dataJsonObj.getString("requestID").equals(requestId)) return;
                // The id is cleared after a match, so no reply is accepted until the next request.
                requestId = null;
                String userId = dataJsonObj.getString("data");
                // org.json getString turns a JSON null into the text "null", so that text and ""
                // both count as no user.
                if (userId != null && !userId.equals("null") && !userId.equals("")) {
                    MtCore.log.i("authorization: " + dataJsonObj.toString());

                    MtConfig.mtUserInfo.setLoginToken(userId);
                    MtConfig.mtUserInfo.setLt("0");
                    MtCore.instance().login(userId, context, 0, null, null);
                } else {
                	MtCore.isRetrieve = false;
                    // -2 with an empty message tells the game that authorization returned no user.
                    MTSDK._callback.onLogin(-2, "");
                }
            } catch (JSONException | IllegalArgumentException e) {
            	MtCore.log.e(e);
            }
        }
    }
}
