/*
 * Wraps one private SharedPreferences file named "config" that every helper here reads and writes.
 * Missing strings read as "" unless a default is given, and missing ints read as 0. Every write
 * uses commit, which blocks until the change is stored.
 */
package com.zalvatra.safe.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously and reports success or failure; that result is discarded
        // here.
        sp(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    /**
     * Removes every key in the file, including the token and the e_* exam settings that other code
     * reads.
     */
    public static void clear(Context context) {
        sp(context).edit().clear().commit();
    }
}
