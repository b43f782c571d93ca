/*
 * Process-wide facade that game code drives in order: set the callback and activity, call init,
 * then login, pay or logout, and forward the lifecycle calls. init copies the YESDK_* metadata
 * into appInfo and registers a handler with MTSDK. MTSDK's login and pay results come back through
 * that handler and reach the game through answer. A successful login fills userInfo from the
 * member SDK's user, and logout replaces userInfo with an empty one.
 */
package cn.peltevan.yesdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.peltevan.yesdk.controllers.callback.YeSDKCallback;
import cn.peltevan.yesdk.controllers.entity.AppInfo;
import cn.peltevan.yesdk.controllers.entity.PayInfo;
import cn.peltevan.yesdk.controllers.entity.UserInfo;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.Utils;

/**
 * 游戏 SDK: 登录、支付走会员 SDK (MTSDK), 结果经 YeSDKCallback 返回 (action 1 初始化, 2 登录, 3 登出, 4 支付)
 */
public class YeSDK {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static YeSDK instance;

    private boolean debug;
    private YeSDKCallback yeSDKCallback;
    private Activity activity;
    private UserInfo userInfo = new UserInfo();
    private final AppInfo appInfo = new AppInfo();

    public static YeSDK getInstance() {
        if (instance == null) {
            instance = new YeSDK();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setYeSDKCallback(YeSDKCallback callback) {
        this.yeSDKCallback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        Bundle meta = Utils.getMetaData();
        // A missing YESDK_CHANNEL_ID reads as 0 and a missing YESDK_EXTRA as null.
        appInfo.setYesdkChannelId(meta.getInt("YESDK_CHANNEL_ID"));
        appInfo.setYesdkExtra(meta.getString("YESDK_EXTRA"));
        // The handler is stored by MTSDK.init. The callback must already be set, because answer
        // dereferences it at the end of this method.
        boolean ok = MTSDK.init(activity, new MTSDKCallback() {
            @Override
            public void onLogin(int code, String msg) {
                if (code == 0) {
                    // These values are read from MtConfig.mtUserInfo, which holds rid and lk
                    // written by MtCore.login just before it reports code 0.
                    userInfo.setPlatformUid(MtConfig.mtUserInfo.getRid());
                    userInfo.setPlatformToken(MtConfig.mtUserInfo.getLk());
                    userInfo.setLoginUnique(MtConfig.mtUserInfo.getLoginToken());
                    answer(2, 0, msg);
                } else {
                    answer(2, 1, msg);
                }
            }

            @Override
            public void onPay(int code, String msg) {
                // Any nonzero member SDK code, including -1, collapses to status 1.
                answer(4, code == 0 ? 0 : 1, msg);
            }
        });
        // Initialisation is reported right away, and it fails only when MT_APP_ID is empty.
        answer(1, ok ? 0 : 1, ok ? "" : "MT_APP_ID not set");
    }

    public void login() {
        MTSDK.login(activity);
    }

    public void logout() {
        MTSDK.logout();
        // userInfo is replaced rather than cleared, so a reference taken earlier from getUserInfo
        // keeps the old values.
        userInfo = new UserInfo();
        answer(3, 0, "");
    }

    public void pay(PayInfo payInfo) {
        MTSDK.pay(activity, payInfo.getProductId(), payInfo.getGameOrderId(), payInfo.getGameNotifyUrl(), payInfo.getProductExtend());
    }

    public void exit() {
        activity.finish();
    }

    public void onResume() {
        MTSDK.onResume(activity);
    }

    public void onPause() {
        // the member SDK keeps nothing running while paused
    }

    public void onDestroy() {
        // After this, setActivity and setYeSDKCallback must be called again before any further SDK
        // call.
        activity = null;
        yeSDKCallback = null;
    }

    private void answer(int action, int status, String msg) {
        if (debug) {
            Log.d("YeSDK", "callback " + action + "/" + status + ": " + msg);
        }
        // Every result goes through here, so yeSDKCallback must be non-null whenever a result can
        // arrive.
        yeSDKCallback.callback(action, status, msg);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
