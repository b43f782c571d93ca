/*
 * Supplies the application Resources from the context held by com.peltevan.utils.Utils.
 */
package cn.peltevan.gulu.gquan.util;

import android.content.res.Resources;

public class Utils {
    public static Resources getResource() {
        return com.peltevan.utils.Utils.getContext().getResources();
    }
}
