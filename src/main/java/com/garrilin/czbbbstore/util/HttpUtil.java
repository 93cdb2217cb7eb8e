/*
 * Sends HTTP requests through one shared OkHttpClient whose cookie jar is a SimpleCookieJar, so
 * cookies received by one call go out with later ones, including Apache upload requests from
 * newUploadClient whose interceptor copies matching jar cookies into a Cookie header. The
 * synchronous helpers differ on a non-2xx reply: getUrl and okPostLP throw, postUrl returns null.
 * okPostMnt is asynchronous and copies the JSESSIONID cookie into ApplicationTool.mntCookie before
 * calling the caller's callback. All form posts are built by post.
 */
package com.garrilin.czbbbstore.util;

import android.content.Context;

import com.garrilin.czbbbstore.ApplicationTool;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 所有 HTTP 请求共用一个 OkHttpClient, 会话 cookie 由 SimpleCookieJar 保存.
 */
public class HttpUtil {

	private static final SimpleCookieJar cookieJar = new SimpleCookieJar();

	/**
	 * 10 seconds to connect and 60 to read apply to every call made through this client.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.cookieJar(cookieJar)
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.build();

	public static String getUrl(String url) throws IOException {
		// 查询串里的原样 JSON ({, }) 按 URI 规则转义后再发
		return bodyOf(new Request.Builder().url(HttpUrl.get(url).uri().toString()).build());
	}

	/**
	 * 表单 POST; 服务器没有给出正常应答 (非 2xx) 时返回 null, 连不上服务器时抛出 IOException.
	 */
	public static String postUrl(Context context, String url, Map<String, String> params)
			throws IOException {
		// try-with-resources closes the response, releasing its connection; the body is read as a
		// string before that.
		try (Response response = client.newCall(post(url, params)).execute()) {
			if (!response.isSuccessful()) {
				return null;
			}
			return response.body().string();
		}
	}

	public static String okPostLP(String url, Map<String, String> params) throws IOException {
		return bodyOf(post(url, params));
	}

	private static String bodyOf(Request request) throws IOException {
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful()) {
				// The exception text carries the status and URL, e.g. "HTTP 404: " followed by the
				// request URL.
				throw new IOException("HTTP " + response.code() + ": " + request.url());
			}
			return response.body().string();
		}
	}

	/**
	 * 异步请求 mnt 服务器; 应答后把它的 JSESSIONID 存入 ApplicationTool.mntCookie.
	 */
	public static void okPostMnt(Context context, String url, Map<String, Object> data,
			final Callback callback) {
		// enqueue runs the call on OkHttp's dispatcher threads, so both callbacks arrive there and
		// not on the UI thread.
		client.newCall(post(url, data)).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(call, e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The cookie is copied before the caller's onResponse runs, so that callback
				// already sees the updated mntCookie.
				keepMntCookie(call.request().url());
				callback.onResponse(call, response);
			}
		});
	}

	public static void clearMntCookies() {
		cookieJar.clearMnt();
	}

	private static void keepMntCookie(HttpUrl url) {
		// Asks the jar for the cookies matching the request URL; if several are named JSESSIONID,
		// the last one wins.
		for (Cookie cookie : cookieJar.loadForRequest(url)) {
			if ("JSESSIONID".equals(cookie.name())) {
				ApplicationTool.getInstance().mntCookie = cookie;
			}
		}
	}

	/**
	 * 上传文件用的 Apache 客户端; 请求带上本应用会话 (SimpleCookieJar) 的 cookie.
	 */
	public static DefaultHttpClient newUploadClient() {
		DefaultHttpClient uploadClient = new DefaultHttpClient();
		HttpParams params = new BasicHttpParams();
		// Values are milliseconds and match the OkHttp client: 10 seconds to connect, 60 seconds
		// socket read.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		uploadClient.setParams(params);
		uploadClient.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) {
				HttpHost host = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
				HttpUrl url = HttpUrl.parse(host.toURI() + request.getRequestLine().getUri());
				StringBuilder header = new StringBuilder();
				for (Cookie cookie : cookieJar.loadForRequest(url)) {
					// Cookies are joined as "name=value" pairs separated by "; ".
					header.append(header.length() == 0 ? "" : "; ").append(cookie.name()).append('=')
							.append(cookie.value());
				}
				// No Cookie header is added when the jar has no matching cookie.
				if (header.length() > 0) {
					request.addHeader("Cookie", header.toString());
				}
			}
		});
		return uploadClient;
	}

	private static Request post(String url, Map<String, ?> params) {
		FormBody.Builder body = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// Null values are left out of the form; others go through String.valueOf, e.g.
				// Integer 5 becomes "5".
				if (entry.getValue() != null) {
					body.add(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return new Request.Builder().url(url).post(body.build()).build();
	}
}
