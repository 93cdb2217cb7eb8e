package com.garrilin.czbbbstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务器地址配置; setIp 的设置保存在 SharedPreferences 中, 进程重启后仍然有效.
 */
public class Config {

	private static final String PREFS_NAME = "czbbb_server_config";
	private static final String DEF_HOST = "www.store.example";
	private static final int DEF_PORT = 443;
	private static final String DEF_SCHEME = "https";

	private static Config instance;

	private final SharedPreferences sp;

	public String server;
	public String mntserver;
	public String imgServer;
	public String weixinServer;
	public String uploadservlet;
	public String[] keyHttpUrlPref;

	private Config(Context context) {
		// Uses the application context, so the singleton never holds on to an activity.
		sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		build(sp.getString("host", DEF_HOST), sp.getInt("port", DEF_PORT),
				sp.getString("host2", DEF_HOST), sp.getInt("port2", DEF_PORT),
				sp.getString("scheme", DEF_SCHEME));
	}

	public static synchronized Config getInstance(Context context) {
		if (instance == null) {
			instance = new Config(context);
		}
		return instance;
	}

	/**
	 * 设置服务器地址: host/port 为接口服务器, host2/port2 为 mnt 页面服务器.
	 */
	public synchronized void setIp(String host, int port, String host2, int port2, String scheme) {
		// commit writes synchronously, so the values are stored before the public fields change.
		sp.edit().putString("host", host).putInt("port", port).putString("host2", host2)
				.putInt("port2", port2).putString("scheme", scheme).commit();
		build(host, port, host2, port2, scheme);
	}

	/**
	 * Replaces every URL field from the same inputs, so they always describe one configuration.
	 */
	private void build(String host, int port, String host2, int port2, String scheme) {
		server = scheme + "://" + host + ":" + port;
		mntserver = scheme + "://" + host2 + ":" + port2 + "/mnt/";
		imgServer = server + "/images";
		weixinServer = server + "/weixin.action";
		uploadservlet = server + "/upload";
		keyHttpUrlPref = new String[] { server };
	}
}
