/*
 * Callback contract through which AliPay delivers a parsed payment outcome.
 */
package com.peltevan.utils.alipay;

public interface PayResultCallBack {
    void onPayResult(PayResult result, int payFlag);
}
