/*
 * Single shared logger writing under the MTSDK tag, reached through MtCore.log. The exception
 * overloads pass the throwable along so its stack trace is logged.
 */
package com.peltevan.mtsdk.common.log;

import android.util.Log;

public class MTPLog {
    private static final String TAG = "MTSDK";
    private static final MTPLog instance = new MTPLog();

    public static MTPLog getInstance() {
        return instance;
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }

    public void d(Exception e) {
        Log.d(TAG, e.toString(), e);
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void e(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
