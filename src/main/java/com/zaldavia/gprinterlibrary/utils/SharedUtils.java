package com.zaldavia.gprinterlibrary.utils;

import android.content.Context;

/**
 * The printer settings (brand, default printer's address and name) in SharedPreferences.
 */
public class SharedUtils {
    private static final String NAME = "gprinter_settings";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
