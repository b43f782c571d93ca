package com.tencent.mm.sdk.modelpay;

/** Stand-in for WeChat's pay request (WeChat's SDK is not here): the fields the app fills. */
public class PayReq {
    public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
