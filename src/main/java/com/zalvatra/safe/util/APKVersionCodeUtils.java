/*
 * Reads the versionCode of the installed package. It logs and returns 0 when the package lookup
 * fails.
 */
package com.zalvatra.safe.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class APKVersionCodeUtils {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("APKVersionCodeUtils", "版本号读取失败", e);
            // With 0 returned, UpdateManager.checkUpdate sees any positive stored apkCode as
            // newer.
            return 0;
        }
    }
}
