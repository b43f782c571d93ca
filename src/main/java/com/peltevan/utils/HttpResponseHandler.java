package com.peltevan.utils;

import org.json.JSONException;

/**
 * HttpUtil 的回调, 在主线程执行; 连接失败时 httpCode 为 0
 */
public interface HttpResponseHandler {
    void onResponse(String url, int httpCode, String response) throws JSONException;
}
