/*
 * Runs the Alipay PayTask for the given order string on a new thread, off the UI thread, then
 * parses the raw answer into a PayResult and passes it with SDK_PAY_FLAG to the callback on the
 * activity's UI thread.
 */
package com.peltevan.utils.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 调起支付宝支付: 在后台线程支付, 在主线程回调结果
 */
public class AliPay {
    public static final int SDK_PAY_FLAG = 1;

    public AliPay(final Activity activity, final String payInfo, final PayResultCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PayResult result = new PayResult(new PayTask(activity).pay(payInfo, true));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onPayResult(result, SDK_PAY_FLAG);
                    }
                });
            }
        }).start();
    }
}
