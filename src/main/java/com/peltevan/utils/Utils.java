/*
 * Keeps the application context for SDK-wide use and answers small questions from it: manifest
 * meta-data, the device ID and the local IPv4 address, plus a px-to-dp conversion and an MD5 hex
 * digest. init must run before the context-based calls, since until then the field is null and
 * they throw NullPointerException.
 */
package com.peltevan.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * 公共工具: 应用上下文、设备信息、单位换算、MD5
 */
public class Utils {
    private static Context context;

    public static void init(Context ctx) {
        // Storing the application context rather than the passed activity keeps no activity alive
        // through this static field.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The application's <meta-data> settings. */
    public static Bundle getMetaData() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** First non-loopback IPv4 address, "" if none. */
    public static String getLocalIpAddress() {
        try {
            // Any failure, such as a null interface enumeration, falls to the catch and gives "";
            // interfaces are not checked for being up.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network: no address
        }
        return "";
    }

    public static int px2dip(Context context, float pxValue) {
        // Adds 0.5 before truncating, so positive values round half up: 45 px at density 2.0 gives
        // 22.5 + 0.5 = 23.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** MD5 of the UTF-8 bytes, lower-case hex. */
    public static String MD5(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed "ff", so
                // the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
