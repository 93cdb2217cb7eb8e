/*
 * Tells whether any permission in a list is still not granted to the given activity.
 */
package com.garrilin.czbbbstore.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 权限检查.
 */
public class CheckPermission {

	private final Activity activity;

	public CheckPermission(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return 有任一权限未授予时为 true
	 */
	public boolean permissionSet(String... permissions) {
		// Returns at the first denied permission; with no arguments the loop is skipped and the
		// result is false.
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}
}
