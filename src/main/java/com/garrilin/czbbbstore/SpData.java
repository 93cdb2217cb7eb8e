/*
 * Wraps one private SharedPreferences file for app settings. Each setter commits synchronously, so
 * a value is stored before the call returns.
 */
package com.garrilin.czbbbstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置 (SharedPreferences 封装).
 */
public class SpData {

	private static final String PREFS_NAME = "czbbb_sp_data";

	private final SharedPreferences sp;

	public SpData(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getStringValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setStringValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
