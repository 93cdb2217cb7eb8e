package com.garrilin.czbbbstore.common;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The bridge's answer to one page call. A page calls a bridge method with a JSON text
 * {@code {success, fail, complete, code, data}}: the three first are names of the page's
 * functions, {@code data} (an object or a JSON text) holds the call's arguments.
 * doSuccess calls {@code success(result)}, doFail calls {@code fail(message)}; both then call
 * {@code complete({ret, msg, code})}, ret 1 for success and 0 for failure. The calls are posted to
 * the UI thread, so any thread may answer.
 */
public class ApiHandler {

	private final WebView webView;
	private final FragmentActivity activity;
	private final JSONObject request;
	private final JSONObject dataObj;

	public ApiHandler(String data, WebView webView, FragmentActivity activity) {
		this.webView = webView;
		this.activity = activity;
		// Text that is null or not valid JSON gives an empty request. success, fail and complete
		// are then null, and no page function is called.
		this.request = parse(data);
		// data may come as a nested object or as JSON text; anything else gives an empty object.
		Object inner = request.get("data");
		if (inner instanceof JSONObject) {
			dataObj = (JSONObject) inner;
		} else if (inner instanceof String) {
			dataObj = parse((String) inner);
		} else {
			dataObj = new JSONObject();
		}
	}

	/**
	 * Never throws and never returns null.
	 */
	private static JSONObject parse(String text) {
		try {
			JSONObject obj = text == null ? null : JSON.parseObject(text);
			return obj != null ? obj : new JSONObject();
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** The call's arguments; never null. */
	public JSONObject getDataObj() {
		return dataObj;
	}

	public void doSuccess(Map<String, Object> result) {
		answer(request.getString("success"), JSON.toJSONString(result), 1, "success");
	}

	public void doFail(String message) {
		// Serialized as a JSON string, so quotes and line breaks arrive as a valid JS string
		// literal.
		answer(request.getString("fail"), JSON.toJSONString(message), 0, message);
	}

	private void answer(final String function, final String argument, int ret, String msg) {
		JSONObject complete = new JSONObject();
		complete.put("ret", ret);
		complete.put("msg", msg);
		// code is passed back unchanged so the page can match the answer to its call.
		complete.put("code", request.get("code"));
		// Read before posting, so the runnable holds only strings.
		final String completeFunction = request.getString("complete");
		final String completeArgument = complete.toJSONString();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// success or fail always runs before complete.
				call(function, argument);
				call(completeFunction, completeArgument);
			}
		});
	}

	private void call(String function, String argument) {
		// A missing or blank name skips only that call; complete still runs.
		if (function == null || function.trim().isEmpty() || webView == null) {
			return;
		}
		// E.g. "onOk" with {"a":1} loads javascript:window.onOk&&onOk({"a":1}); so nothing runs if
		// the page has not defined onOk.
		webView.loadUrl("javascript:window." + function + "&&" + function + "(" + argument + ");");
	}
}
