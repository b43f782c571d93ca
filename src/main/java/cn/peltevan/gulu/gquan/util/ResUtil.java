/*
 * Turns resource names into ids at run time with Resources.getIdentifier in the application
 * context's package. Each public method fixes the resource type, and a name that does not exist
 * yields 0.
 */
package cn.peltevan.gulu.gquan.util;

/**
 * 按名字查找资源 id
 */
public class ResUtil {
    private static int get(String name, String type) {
        return Utils.getResource().getIdentifier(name, type, com.peltevan.utils.Utils.getContext().getPackageName());
    }

    public static int getLayout(String name) {
        return get(name, "layout");
    }

    public static int getStyle(String name) {
        return get(name, "style");
    }

    public static int getDrawable(String name) {
        return get(name, "drawable");
    }

    public static int getString(String name) {
        return get(name, "string");
    }

    public static int getId(String name) {
        return get(name, "id");
    }
}
