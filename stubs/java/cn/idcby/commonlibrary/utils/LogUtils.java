// Stand-in for the common library's LogUtils: writes to android.util.Log.
package cn.idcby.commonlibrary.utils;

import android.util.Log;

public class LogUtils {
    public static void showLog(String msg) {
        Log.i("LogUtils", msg);
    }

    public static void showLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
