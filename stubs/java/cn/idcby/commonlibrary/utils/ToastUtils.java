// Stand-in for the common library's ToastUtils: short toasts.
package cn.idcby.commonlibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNetErrorToast(Context context) {
        showToast(context, "网络异常，请稍后重试");
    }

    public static void showOkToast(Context context, String msg) {
        showToast(context, msg);
    }
}
