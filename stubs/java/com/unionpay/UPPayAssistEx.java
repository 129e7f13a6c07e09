// Stand-in for the UnionPay payment SDK's UPPayAssistEx: no payment plug-in here, so it only logs (never pays).
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Log.e("UPPayAssistEx", "startPay tn=" + tn + " mode=" + mode + "：无支付插件，未支付");
    }
}
