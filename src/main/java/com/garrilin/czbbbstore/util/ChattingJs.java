/*
 * Exposes two methods to page JavaScript and forwards them to a YuyinCallBack through a Handler.
 * The callback therefore runs on the thread whose looper created the handler, not on the
 * JavaScript bridge thread. A request to start voice input sends the string 1, and a command sends
 * its content unchanged.
 */
package com.garrilin.czbbbstore.util;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.jc.common.callback.YuyinCallBack;

public class ChattingJs {
	private static final int TO_START_VODINPUT = 0x1001;
	private static final int TO_COMMAND = 0x1003;
	private Handler handler;
	YuyinCallBack ycb;
	public ChattingJs(YuyinCallBack ycb){
		this.ycb = ycb;
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case TO_START_VODINPUT:
					ChattingJs.this.ycb.onCallBack("1");
					break;
				case TO_COMMAND:
					String content = (String)msg.obj;
					ChattingJs.this.ycb.onCallBack(content);
					break;
				default:
					break;
				}
			}
			
		};
	}
	@JavascriptInterface
	public void onReqVodInputStart(){
		handler.obtainMessage(TO_START_VODINPUT).sendToTarget();
	}
	@JavascriptInterface 
	public void onCommand(String content) {  
		handler.obtainMessage(TO_COMMAND, content).sendToTarget();
	}
}
