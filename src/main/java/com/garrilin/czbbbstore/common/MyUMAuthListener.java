package com.garrilin.czbbbstore.common;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * A sign-in listener that does nothing; callers override the answers they need.
 */
public class MyUMAuthListener implements UMAuthListener {

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
	}

	/**
	 * Unless a subclass overrides it, an error is dropped with nothing shown to the user.
	 */
	@Override
	public void onError(SHARE_MEDIA platform, int action, Throwable t) {
	}

	@Override
	public void onCancel(SHARE_MEDIA platform, int action) {
	}
}
