package com.peltevan.mpz;

import android.app.Application;

/**
 * Hands the application context to the utilities, so resources can be looked up before any activity starts.
 */
public class MpzApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        com.peltevan.utils.Utils.init(this);
    }
}
