/*
 * Static helpers for text checks, device identity and addresses, toasts and dialogs, bitmaps, dp
 * conversion, day arithmetic and package queries. Toasts and dialogs are posted to a Handler on
 * the main looper so they can be requested from any thread.
 */
package com.garrilin.czbbbstore.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.garrilin.czbbbstore.ApplicationTool;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * 常用工具方法; 提示框和 toast 都转到主线程显示.
 */
public class HlpUtils {

	/**
	 * These shared SimpleDateFormat instances are not thread-safe, so two threads must not use one
	 * at the same time.
	 */
	public static final DateFormat datetimeFormatterHHmm = new SimpleDateFormat("HH:mm");
	public static final DateFormat datetimeFormatterMMdd = new SimpleDateFormat("MM-dd");
	public static final DateFormat datetimeFormatters = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Bound to the main looper, so work posted here runs on the UI thread whichever thread posts
	 * it.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty, e.g. "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static <T> T getValue(T value, T def) {
		// Only null falls back to def; any other value, even a blank string, is returned as is.
		return value != null ? value : def;
	}

	/**
	 * 设备编号; 没有读取手机状态的权限时返回 null.
	 */
	public static String getSerialNo(Context context) {
		// Without READ_PHONE_STATE granted the method returns null before reading any identifier.
		if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A blank ANDROID_ID falls back to Build.SERIAL.
		return isEmpty(id) ? Build.SERIAL : id;
	}

	public static String getInet4Address() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order; IPv6
			// addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The loopback text is returned both when no address matches and when enumeration throws.
		return "127.0.0.1";
	}

	public static void showToast(final Context context, final String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(final Context context, final String msg) {
		toast(context, msg, Toast.LENGTH_LONG);
	}

	private static void toast(final Context context, final String msg, final int duration) {
		// The toast is posted even from the main thread, so it shows after the current work on
		// that thread finishes.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}

	public static void showDailog(final Context context, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The context must be able to host a window, such as an Activity; an application
				// context makes show fail.
				new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	public static Bitmap downloadBitmap(String url) throws Exception {
		// A null result from the application's bitmap loader becomes an IOException naming the
		// URL.
		Bitmap bitmap = ApplicationTool.getInstance().bl.getBitmap(url);
		if (bitmap == null) {
			throw new IOException("图片下载失败: " + url);
		}
		return bitmap;
	}

	public static Bitmap LoadBitmapFromFile(String path) {
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 + 0.5
		// = 28px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 当天零点 */
	public static Date getTheDate(Date date) {
		// Midnight is computed in the device's default time zone.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date getNextDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Month and year boundaries roll over and negative days go back, e.g. Jan 31 plus 1 gives
		// Feb 1.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** 版本说明文字 */
	public static String getSystemBuilds(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return "版本号: " + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns empty text when the package lookup fails.
			return "";
		}
	}

	public static boolean isPkgInstalled(Context context, String pkgName) {
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, which is how
			// absence is detected.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
