/*
 * Builds the signed query strings for member SDK requests, and getSignUrl only prefixes the URL
 * and "?". Example: {b:2, a:"x"} with key K gives a=x&b=2&sign=MD5("a=x&b=2K").
 */
package com.peltevan.mtsdk.common;

import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 签名: 参数按键名排序拼成 k=v&k=v (值不编码), 再加 &sign=MD5(参数串 + key); type 1 用 app key, type 2 用 pay key
 */
public class SignMaker {
    public static String getSign(JSONObject data, int type) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // Sorting fixes the order no matter how the JSONObject iterates its keys.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are appended through string conversion, so a nested object appears as its
            // JSON text.
            sb.append(key).append('=').append(data.opt(key));
        }
        // Any type other than 2, including 1, selects the app key.
        String signKey = type == 2 ? MtConfig.mtPayKey : MtConfig.mtAppKey;
        return sb + "&sign=" + Utils.MD5(sb + signKey);
    }

    public static String getSignUrl(JSONObject data, String url, int type) {
        return url + "?" + getSign(data, type);
    }
}
