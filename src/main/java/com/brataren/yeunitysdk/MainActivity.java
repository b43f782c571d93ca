/*
 * Connects Unity script calls to the YeSDK and reports the SDK's results back to Unity. Unity
 * calls the public YeSDK* methods, which call the SDK. The SDK answers through callback(), which
 * turns each action and status into a short text and sends it to the SdkCallBack method of the
 * "SdkRoot(Clone)" GameObject. onCreate registers this activity as both callback and host
 * activity, so it must run before any SDK call. The lifecycle overrides pass onResume, onPause and
 * onDestroy on to the SDK.
 */
package com.brataren.yeunitysdk;

import android.os.Bundle;
import android.util.Log;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallback;
import cn.peltevan.yesdk.controllers.entity.PayInfo;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements YeSDKCallback {

    // Android 部分
    //Android原理就是在activity的生命周期中添加了设置callback和调用SDK方法(初始化，登陆，充值和退出)
    //设置callback的方法是YeSDK.getInstance().setYeSDKCallback(this);
    //调用SDK方法 就是YeSDK.getInstance().init();YeSDK.getInstance().pay()等等
    //在获取到callback中后就会调用sendMessageToUnity函数把结果发送给Unity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Unity", "++++++++onCreate!");
        YeSDK.getInstance().setDebug(true);
        // Registering here sends every SDK result to callback() below; without it Unity would
        // never get any result.
        YeSDK.getInstance().setYeSDKCallback(this);
        YeSDK.getInstance().setActivity(this);
    }

    //Android初始化部分
    public void YeSDKInit() {
        Log.i("Unity", "++++++++这是YeSDKInit!");
        // The SDK call is posted to the Android UI thread because Unity may call these methods
        // from its own thread; the logs before and inside the Runnable show which thread reached
        // each point.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                        Log.i("Unity", "UI:++++++++这是YeSDKInit!");
                        YeSDK.getInstance().init();

            }
        });

    }

    //Android登录部分
    public void YeSDKLogin() {
        Log.i("Unity", "++++++++YeSDKLogin!");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "UI:++++++++这是YeSDKLogin!");
                YeSDK.getInstance().login();
            }
        });
    }

    //Android 登出部分
    public void YeSDKLogout() {
        Log.i("Unity", "++++++++YeSDKLogout!");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "UI:++++++++这是YeSDKLogout!");
                YeSDK.getInstance().logout();
            }
        });
    }

    //在这个方法中通过Unity传过来的信息(以"+"分隔)对PayInfo内的数据进行分装
    public void YeSDKPay(String payData) {
        Log.i("Unity", "++++++++YeSDKPay!");
        Log.i("Unity", "++++++++YeSDKPay!");
        // split takes a regex, so "+" must be escaped. Expected order is
        // productId+gameOrderId+notifyUrl+extend. For example, "p1+o9+url+ext" gives [0]=p1,
        // [1]=o9, [2]=url, [3]=ext. No field may contain "+". The limit -1 keeps trailing empty
        // strings, so an empty last field still gives four elements.
        String[] strarray = payData.split("\\+", -1);
        // The PayInfo is filled from fixed positions, so a string with fewer than four
        // "+"-separated parts throws ArrayIndexOutOfBoundsException before pay is reached.
        PayInfo payInfo = new PayInfo();
        payInfo.setProductId(strarray[0]);
        payInfo.setGameNotifyUrl(strarray[2]);
        payInfo.setGameOrderId(strarray[1]);
        payInfo.setProductExtend(strarray[3]);
        Log.i("Unity", "YesSDKPayProductId" + strarray[0]);
        Log.i("Unity", "YesSDKPayGameNotifyUrl" + strarray[2]);
        Log.i("Unity", "YesSDKPayameOrderId" + strarray[1]);
        Log.i("Unity", "YesSDKPayameOrderId" + strarray[3]);
        // Unlike the PayInfo overload below, this overload calls pay directly on the calling
        // thread.
        YeSDK.getInstance().pay(payInfo);
    }



    /**
     * This overload takes a ready-made PayInfo and posts pay to the UI thread; payInfo is final so
     * the anonymous Runnable can capture it.
     */
    public void YeSDKPay(final PayInfo payInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "UI:++++++++这是YeSDKPay!");
                Log.i("Unity", "UI:++++++++这是YeSDKPay!"+payInfo);
                YeSDK.getInstance().pay(payInfo);
            }
        });
    }

    public void YeSDKExit() {
        Log.i("Unity", "++++++++YeSDKexit!");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("Unity", "UI:++++++++这是YeSDKexit!");
                YeSDK.getInstance().exit();
            }
        });
    }

    @Override
    protected void onResume() {
        Log.i("Unity", "onResume!");
        super.onResume();
        // The SDK is notified after super so the activity has finished its own resume first;
        // onPause and onDestroy use the same order.
        YeSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        Log.i("Unity", "onPause!");
        super.onPause();
        YeSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YeSDK.getInstance().onDestroy();
    }


    //包含接受并对消息的处理
    @Override
    public void callback(final int action, final int status, String msg) {
        Log.i("Unity", "callback!");
        // Action codes: 1 init, 2 login, 3 logout, 4 pay, 8 user info, 14 order check. Status 0
        // means success and 1 means failure; any other status for actions 1, 2 and 4 sends
        // nothing, and unknown actions are ignored.
        switch (action) {
            case 1:
                //初始化结果回调
                if (status == 0) {
                    Log.i("Unity", "++++++++YeSDKINITSUCCESSCallback!");
                    sendMessageToUnity("SdkCallBack", "init_success");

                } else if (status == 1) {
                    Log.i("Unity", "++++++++YeSDKINITFAILURECallback!");
                    sendMessageToUnity("SdkCallBack", "init_fail");

                }
                break;
            case 2:
                if (status == 0) {
                    Log.i("Unity", "++++++++YeSDKLOGINSUCCESSCallback!");
                    String LoginUserId = YeSDK.getInstance().getUserInfo().getPlatformUid();
                    int ChannelId = YeSDK.getInstance().getAppInfo().getYesdkChannelId();
                    String PlatformToken= YeSDK.getInstance().getUserInfo().getPlatformToken();
                    String LoginUnique= YeSDK.getInstance().getUserInfo().getLoginUnique();

                    String subChannelId = YeSDK.getInstance().getAppInfo().getYesdkExtra();
                    // The reply uses the same "+" separator as the pay input, so Unity splits it.
                    // For example, uid u1, channel 3, token t, unique q and extra x give
                    // "login_success+u1+3+t+q+x". A "+" inside any field would shift the later
                    // parts.
                    sendMessageToUnity("SdkCallBack", "login_success"+"+"+ LoginUserId+"+"+ChannelId+"+"+PlatformToken+"+"+LoginUnique+"+"+subChannelId);

                } else if (status == 1) {
                    Log.i("Unity", "++++++++YeSDKLOGINFAILURECallback!");
                    sendMessageToUnity("SdkCallBack", "login_fail");

                }
                break;
            case 3:
                Log.i("Unity", "++++++++YeSDKLOGOUTCallback!");
                sendMessageToUnity("SdkCallBack", "logout");

                break;
            case 4:
                if (status == 0) {
                    Log.i("Unity", "++++++++YeSDKPAYSUCCESSCallback!");
                    try {
                        // msg is parsed only to check that it is a JSON object, and the parsed
                        // result is thrown away. If parsing fails, Unity gets pay_fail with the
                        // raw msg even though the SDK reported success.
                        new JSONObject(msg);
                        sendMessageToUnity("SdkCallBack", "pay_success+" +msg );
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessageToUnity("SdkCallBack", "pay_fail+" +msg );
                    }

                } else if (status == 1) {
                    Log.i("Unity", "++++++++YeSDKPAYFAILURECallback!");
                    sendMessageToUnity("SdkCallBack", "pay_fail+" +msg );

                }

                break;

            //调取用户信息函数中用的
            case 8:
                // Actions 8 and 14 send only a fixed tag, whatever the status or msg.
                sendMessageToUnity("SdkCallBack", "useinfo");
                break;
            //订单查询信息中用到
            case 14:
                sendMessageToUnity("SdkCallBack", "ordercheck");
                break;
            default:

        }
    }

    /**
     * 发送消息给Unity
     *
     */
    private void sendMessageToUnity(String bindMethod, String message) {
        Log.i("Unity", "sendMessageToUnity!");
        // The first argument must match the scene object's name exactly; Unity adds "(Clone)" to
        // the names of instantiated prefabs. bindMethod is the script method that receives message
        // as its single string argument.
        UnityPlayer.UnitySendMessage("SdkRoot(Clone)", bindMethod, message);
    }

}
