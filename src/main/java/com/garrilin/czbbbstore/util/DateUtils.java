/*
 * Formats epoch milliseconds as text.
 */
package com.garrilin.czbbbstore.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式.
 */
public class DateUtils {

	/** 毫秒时间转为 "yyyy-MM-dd HH:mm" */
	public static String times(long time) {
		// A new formatter per call keeps separate threads from sharing one SimpleDateFormat;
		// output uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
