/*
 * Reports whether the URL contains any substring from the adBlockUrl string-array resource,
 * stopping at the first match.
 */
package com.garrilin.czbbbstore.util;

import android.content.Context;

import com.garrilin.czbbbstore.R;

/**
 * 过滤部分广告的工具类，有广告返回true，无广告返回false
 */
public class ADFilterTool {
	public static boolean hasAd(Context context, String url) {
		boolean ad = false;
		String[] adUrls = context.getResources().getStringArray(R.array.adBlockUrl);
		for (String adUrl : adUrls) {
			if (url.contains(adUrl)){
				ad = true;
				break;
			}
		}
		return ad;
	}
}
