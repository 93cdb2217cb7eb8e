package com.garrilin.czbbbstore;

import android.app.Activity;
import android.app.Application;

import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.LoginInfo;
import com.garrilin.czbbbstore.model.StoreUserInfo;
import com.garrilin.czbbbstore.service.BizLogic;
import com.garrilin.czbbbstore.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 应用全局状态: 登录信息, 设置, 打开的界面.
 */
public class ApplicationTool extends Application {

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
	public List<Activity> activitis = new ArrayList<Activity>();
	public Map<String, String> authorityMap = new HashMap<String, String>();
	/** 微信登录时的授权信息 */
	public Map<String, String> weiXinMap;
	/** mnt 服务器的 JSESSIONID, 由 HttpUtil.okPostMnt 保存 */
	public Cookie mntCookie;
	/** 上传文件的客户端, 与 HttpUtil 共用会话 */
	public DefaultHttpClient mUploadHttpClient;

	public static ApplicationTool getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		spData = new SpData(this);
		bl = new BizLogic(this);
		mUploadHttpClient = HttpUtil.newUploadClient();
	}

	/**
	 * 会话失效时用保存的帐号 (或微信授权) 重新登录.
	 */
	public HttpResult autoLoginCzbbb() {
		if (weiXinMap != null) {
			return bl.weixinLogin(weiXinMap);
		}
		return bl.login(loginUserId, LoginPassword);
	}
}
