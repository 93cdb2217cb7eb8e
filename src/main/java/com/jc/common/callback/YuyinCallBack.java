package com.jc.common.callback;

/**
 * Receives what a voice page reports: "1" when voice input starts, else the page's command.
 */
public interface YuyinCallBack {

	/**
	 * content is a String, so test for "1" with equals.
	 */
	void onCallBack(String content);
}
