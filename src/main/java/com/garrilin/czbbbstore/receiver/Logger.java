/*
 * Wraps android.util.Log behind a compile-time switch. It also splits long messages into pieces,
 * so that each logcat line stays within a length bound that shrinks as the tag gets longer.
 */
package com.garrilin.czbbbstore.receiver;

import android.util.Log;

public class Logger {
	/**
	 * When false, every method here logs nothing. The logLong methods still split the text, but
	 * each piece is dropped.
	 */
	private static final boolean LOG_ENABLE = true;
	
	public static void i(String tag, String text) {
		if (LOG_ENABLE)
		Log.i(tag, text);
	}
	
	public static void v(String tag, String text) {
		if (LOG_ENABLE)
		Log.v(tag,text);
	}
	
	public static void d(String tag, String text) {
		if (LOG_ENABLE)
		Log.d(tag,text);
	}
	
	public static void w(String tag, String text) {
		if (LOG_ENABLE)
		Log.w(tag,text);
	}
	
	public static void e(String tag, String text) {
		if (LOG_ENABLE)
		Log.e(tag,text);
	}

	// 过长字符串分段打印
	public static void logLongI(String TAG, String message) {
		// 每段的长度
		int segmentSize = 2001 - TAG.length();
		// Each piece is 2001 minus the tag length. With the 17-character tag used by MyReceiver, a
		// 5000-character message prints as 1984, 1984 and 1032 characters. An empty or short
		// message skips the loop and is logged once.
		while (message.length() > segmentSize) {
			// 截取分段字符串
			String segment = message.substring(0, segmentSize);
			// 使用logger输出
			Logger.i(TAG, segment);
			// 截取剩余字符串
			message = message.substring(segmentSize);
		}
		// 输出剩余字符串
		Logger.i(TAG, message);
	}

	/**
	 * Same splitting as logLongI, at verbose level.
	 */
	public static void logLongV(String TAG, String message) {
		// 每段的长度
		int segmentSize = 2001 - TAG.length();
		while (message.length() > segmentSize) {
			// 截取分段字符串
			String segment = message.substring(0, segmentSize);
			// 使用logger输出
			Logger.v(TAG, segment);
			// 截取剩余字符串
			message = message.substring(segmentSize);
		}
		// 输出剩余字符串
		Logger.v(TAG, message);
	}

	/**
	 * Same splitting as logLongI, at debug level.
	 */
	public static void logLongD(String TAG, String message) {
		// 每段的长度
		int segmentSize = 2001 - TAG.length();
		while (message.length() > segmentSize) {
			// 截取分段字符串
			String segment = message.substring(0, segmentSize);
			// 使用logger输出
			Logger.d(TAG, segment);
			// 截取剩余字符串
			message = message.substring(segmentSize);
		}
		// 输出剩余字符串
		Logger.d(TAG, message);
	}

	/**
	 * Same splitting as logLongI, at warning level.
	 */
	public static void logLongW(String TAG, String message) {
		// 每段的长度
		int segmentSize = 2001 - TAG.length();
		while (message.length() > segmentSize) {
			// 截取分段字符串
			String segment = message.substring(0, segmentSize);
			// 使用logger输出
			Logger.w(TAG, segment);
			// 截取剩余字符串
			message = message.substring(segmentSize);
		}
		// 输出剩余字符串
		Logger.w(TAG, message);
	}

	/**
	 * Same splitting as logLongI, at error level.
	 */
	public static void logLongE(String TAG, String message) {
		// 每段的长度
		int segmentSize = 2001 - TAG.length();
		while (message.length() > segmentSize) {
			// 截取分段字符串
			String segment = message.substring(0, segmentSize);
			// 使用logger输出
			Logger.e(TAG, segment);
			// 截取剩余字符串
			message = message.substring(segmentSize);
		}
		// 输出剩余字符串
		Logger.e(TAG, message);
	}
}
