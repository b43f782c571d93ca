package com.unionpay;

import android.content.Context;
import android.util.Log;

/** Stand-in for UnionPay's payment control: the plugin is never installed here. */
public class UPPayAssistEx {
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }

    public static void installUPPayPlugin(Context context) {
        Log.i("UPPay", "install the UnionPay plugin");
    }
}
