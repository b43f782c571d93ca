package cn.peltevan.gulu.gquan.util;

import android.content.Context;
import android.content.res.Resources;

public class Utils {
    static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Resources getResource() {
        return context.getResources();
    }
}
