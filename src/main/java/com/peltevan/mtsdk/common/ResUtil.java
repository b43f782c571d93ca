/*
 * Looks up resource ids by name and type with Resources.getIdentifier in the application context's
 * package. A name that does not exist returns 0.
 */
package com.peltevan.mtsdk.common;

import android.content.Context;

import com.peltevan.utils.Utils;

/**
 * 按名字查找资源 id
 */
public class ResUtil {
    private static int get(String name, String type) {
        // The context is fetched from Utils on every lookup, so Utils must be initialised before
        // the first call.
        Context context = Utils.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getString(String name) {
        return get(name, "string");
    }

    public static int getLayout(String name) {
        return get(name, "layout");
    }

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getDimen(String name) {
        return get(name, "dimen");
    }

    public static int getDrawable(String name) {
        return get(name, "drawable");
    }

    public static int getColor(String name) {
        return get(name, "color");
    }
}
