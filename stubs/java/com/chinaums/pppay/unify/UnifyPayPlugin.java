// Stand-in for the ChinaUMS unified payment SDK's UnifyPayPlugin: no payment app here, so it only logs (never pays).
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.e("UnifyPayPlugin", "sendPayRequest channel=" + request.payChannel + " data=" + request.payData + "：未支付");
    }
}
