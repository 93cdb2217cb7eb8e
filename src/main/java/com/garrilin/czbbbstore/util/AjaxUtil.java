/*
 * Returns results to a WebView page by running JavaScript that calls window functions whose names
 * come from the ReLonginInfo given at construction. Each script is posted to the UI thread through
 * the activity. success and fail forward a string. complete builds a JSON result and also returns
 * it to the caller.
 */
package com.garrilin.czbbbstore.util;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.garrilin.czbbbstore.model.ReLonginInfo;
import com.garrilin.czbbbstore.model.ReloginComplete;

/**
 * Ajax 请求
 */

public class AjaxUtil {

	private WebView webView;
	private Activity context;
	private final Gson gson;
	private ReLonginInfo reLonginInfo;

	/**
	 * @param webView
	 *            构造
	 * 
	 *            更新webView成员
	 */
	public AjaxUtil(final WebView webView, ReLonginInfo reLonginInfo,
			Activity context) {
		super();
		this.context = context;
		this.webView = webView;
		gson = new Gson();
		this.reLonginInfo = reLonginInfo;
	}

	public void success(final String content) {

		// Nothing is sent when no success callback name was given. The script calls the function
		// only if window holds it, and Gson turns the content into a quoted JavaScript string
		// literal.
		if (reLonginInfo.getSuccess() != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:window."
							+ reLonginInfo.getSuccess() + "&&"
							+ reLonginInfo.getSuccess() + "(" + gson.toJson(content)
							+ ");");
				}
			});
		}
	}

	public void fail(final String content) {
		if (reLonginInfo.getFail() != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:window." + reLonginInfo.getFail()
							+ "&&" + reLonginInfo.getFail() + "(" + gson.toJson(content)
							+ ");");
				}
			});
		}
	}

	// 生成完成结果，有页面回调时一并通知页面
	public String complete(final int result) {

		ReloginComplete reloginComplete = new ReloginComplete();
		// With a page callback, ret is the given result and msg depends on whether result equals
		// 1. The JSON text is serialized again, so the page receives a string, not an object.
		if (reLonginInfo.getComplete() != null) {

			reloginComplete.setCode(reLonginInfo.getCode() + "");
			reloginComplete.setMsg((result == 1) ? "回调成功" : "回调失败");
			reloginComplete.setRet(result + "");

			final String json = gson.toJson(reloginComplete);

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:window."
							+ reLonginInfo.getComplete() + "&&"
							+ reLonginInfo.getComplete() + "(" + gson.toJson(json) + ");");
				}
			});
			return json;
		} else {
			// Without a page callback, the same fields are only returned, and the message is fixed
			// whatever the result is.
			reloginComplete.setCode(reLonginInfo.getCode() + "");
			reloginComplete.setMsg("同步回调成功");
			reloginComplete.setRet(result + "");
			return gson.toJson(reloginComplete);
		}
	}

	// 主线程与子线程之间的判断
	public static boolean isMainThread() {
		// 获取主线程
		Looper mainLooper = Looper.getMainLooper();
		// 获取当前线程的looper对象
		Looper myLooper = Looper.myLooper();
		// A thread without a looper gets null from myLooper, so it counts as not the main thread.
		return mainLooper == myLooper;
	}
}
