/*
 * Holds the process-wide login state, settings and shared clients, reached through getInstance
 * once onCreate has run. onCreate builds them in a fixed order: database, settings, business
 * logic, upload client, WeChat API, speech, image loader. spData must exist before clearStroeInfo
 * is called, and bl before autoLoginCzbbb. The login fields are public and set from outside.
 * clearStroeInfo resets them together with the mnt cookies and the saved logged-in flag.
 * autoLoginCzbbb replays either the WeChat grant or the saved id and password through bl.
 */
package com.garrilin.czbbbstore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.StrictMode;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrilin.czbbbstore.dbhelper.DBOpenHelper;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.LoginInfo;
import com.garrilin.czbbbstore.model.StoreUserInfo;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.store.KickedOutActivity;
import com.garrilin.czbbbstore.util.HttpUtil;
import com.garrilin.czbbbstore.util.TextToSpeechDemo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 应用全局状态: 登录信息, 设置, 打开的界面.
 */
public class ApplicationTool extends Application {

	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	private static ApplicationTool instance;

	/** 是否为用户主动检查更新 */
	public static boolean isUpdate = false;

	public BizLogic bl;
	public SpData spData;
	public StoreUserInfo userInfo;
	public LoginInfo loginInfo;
	public boolean hasLoginned = false;
	public String loginUserId;
	public String LoginPassword;
	/**
	 * Each WebBaseActivity adds itself here in onCreate and removes itself in onDestroy, so the
	 * list holds the web screens still alive.
	 */
	public List<Activity> activitis = new ArrayList<Activity>();
	public Map<String, String> authorityMap = new HashMap<String, String>();
	/** 微信登录时的授权信息 */
	public Map<String, String> weiXinMap;
	/** mnt 服务器的 JSESSIONID, 由 HttpUtil.okPostMnt 保存 */
	public Cookie mntCookie;
	/** 上传文件的客户端, 与 HttpUtil 共用会话 */
	public DefaultHttpClient mUploadHttpClient;
	/** 微信支付: 发送支付请求, 及最近一次支付的参数 */
	public IWXAPI msgApi;
	public JSONObject jsonObject;
	/** 语音播报新消息 */
	public TextToSpeechDemo textToSpeechDemo;

	public static ApplicationTool getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so getInstance is not null for anything started from here on.
		instance = this;
		// The version check (SourceJSApi.appUpdate from the menu and the home screen) asks the
		// server on the main thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
				.permitNetwork().build());
		// Opens the writable database once and closes it straight away; no connection is kept by
		// the application.
		new DBOpenHelper(this).getWritableDatabase().close();
		spData = new SpData(this);
		bl = new BizLogic(this);
		mUploadHttpClient = HttpUtil.newUploadClient();
		msgApi = WXAPIFactory.createWXAPI(this, null);
		textToSpeechDemo = new TextToSpeechDemo(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 帐号在其他设备登录: 打开被迫下线界面 (可在任意线程调用).
	 */
	public void showKickedOutDialog(final String content) {
		// Posting to the main looper lets worker threads call this, while the activity itself is
		// started on the main thread.
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ApplicationTool.this, KickedOutActivity.class);
				intent.putExtra("content", content);
				// An application context has no task of its own, so starting an activity from it
				// needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * 清除登录状态.
	 *
	 * @param type 0 被迫下线, 1 注销
	 */
	public void clearStroeInfo(int type) {
		userInfo = null;
		loginInfo = null;
		hasLoginned = false;
		mntCookie = null;
		// Both the cookie kept in mntCookie and the cookies held by HttpUtil are cleared.
		HttpUtil.clearMntCookies();
		weiXinMap = null;
		// The saved flag is cleared as well, so it also reads false after the process restarts.
		spData.setBooleanValue("keyIsLoginedCzbbb", false);
	}

	public void initWebviewSetiing(WebView webView) {
		WebSettings settings = webView.getSettings();
		// JavaScript and DOM storage are on because the pages call the czb and czbbb bridges that
		// WebBaseActivity adds.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * 会话失效时用保存的帐号 (或微信授权) 重新登录.
	 */
	public HttpResult autoLoginCzbbb() {
		// A kept WeChat grant takes priority over the saved id and password; either way bl's
		// HttpResult is returned unchanged.
		if (weiXinMap != null) {
			return bl.weixinLogin(weiXinMap);
		}
		return bl.login(loginUserId, LoginPassword);
	}
}
