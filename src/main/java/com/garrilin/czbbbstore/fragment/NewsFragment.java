/*
 * Shows the news page from the configured server in a WebView and asks the page to refresh itself
 * whenever MainNewActivity's message-received action is broadcast locally. The receiver is
 * registered once from initView. It stays registered through pause and resume, and is removed only
 * in onDestroy, just before the WebView is destroyed and set to null.
 */
package com.garrilin.czbbbstore.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.base.BaseFragment;
import com.garrilin.czbbbstore.store.MainNewActivity;

public class NewsFragment extends BaseFragment {
	
	public static final String MESSAGE_RECEIVED_ACTION = MainNewActivity.MESSAGE_RECEIVED_ACTION;
	private FregmentMessageReceiver mMessageReceiver;

	@Override
	public int getLayoutRes() {
		return R.layout.main_fragment;
	}

	@Override
	public void initView() {
		// Builds the address from the Config mntserver base plus a fixed path; initData later
		// loads it through loadUrlWithCookie.
		mainUrl = Config.getInstance(mActivity).mntserver+ "/app/news/news.jsp";
		webView = findView(R.id.fg_webview);
		smartRefreshLayout = findView(R.id.fg_smartRL);
		// Each initView call creates and registers a new receiver and overwrites mMessageReceiver,
		// so onDestroy can only unregister the latest one.
		registerMessageReceiver();
		webView.setWebChromeClient(new FragmentWebChromeClient());
		webView.setWebViewClient(new HelloWebViewClient());
		initListener();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	public void initData() {
		super.initData();
		loadUrlWithCookie(mainUrl);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before webView is cleared, because onReceive calls
		// webView.loadUrl directly.
		if(mMessageReceiver != null){ //关闭系统消息推送监听
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
		}
		if (webView != null) {
			webView.removeAllViews();
			try{
				webView.destroy();
			} catch (Throwable e){

			}
			webView =null;
		}
	}

	/**
	 * 注册自定义消息（系统消息）的广播
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new FregmentMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver, filter);
	}

	public class FregmentMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				// The && guard calls reFlashPage only if the page defines it; no data is passed,
				// so the page decides what to reload.
				webView.loadUrl("javascript:window.reFlashPage&&window.reFlashPage()");
			}
		}
	}
}
