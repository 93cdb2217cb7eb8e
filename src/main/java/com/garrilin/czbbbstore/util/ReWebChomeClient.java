/*
 * A WebChromeClient that hands web page file-picker requests to an OpenFileChooserCallBack and
 * copies each page title into an optional TitleBarView. The older openFileChooser overloads all
 * funnel into the two-argument form, and onShowFileChooser adapts its array callback to the same
 * single-Uri path.
 */
package com.garrilin.czbbbstore.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garrilin.czbbbstore.view.TitleBarView;

public class ReWebChomeClient extends WebChromeClient {
	
	TitleBarView mBarView;
	private OpenFileChooserCallBack mOpenFileChooserCallBack;
	Context mContext;
	public ReWebChomeClient(OpenFileChooserCallBack pOpenFileChooserCallBack,Context pContext,
			TitleBarView pBarView) {
		mOpenFileChooserCallBack = pOpenFileChooserCallBack;
		mBarView = pBarView;
		mContext = pContext;
	}
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg,acceptType);
	}

	 public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		 // An empty accept type passes no type filter to the callback.
		 openFileChooser(uploadMsg, "");
	 }

	 public void openFileChooser(ValueCallback<Uri> uploadMsg,
	     String acceptType, String capture) {
		 openFileChooser(uploadMsg, acceptType);
	 }

	 /*
	  * Android 5.0 起网页选择文件走这里: 选中的文件交给同一个回调
	  */
	 @Override
	 public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			 FileChooserParams fileChooserParams) {
		 if (mOpenFileChooserCallBack == null) {
			 // Without a callback the default handling applies.
			 return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
		 }
		 // The accept type sent is empty and fileChooserParams is ignored; a null Uri becomes a
		 // null array, meaning nothing was chosen, otherwise a one-element array, so at most one
		 // file is returned.
		 openFileChooser(new ValueCallback<Uri>() {
			 @Override
			 public void onReceiveValue(Uri uri) {
				 filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
			 }
		 });
		 // Returning true means this client owns filePathCallback, so the callback must eventually
		 // deliver a value.
		 return true;
	 }
	 

		/* 
	     * 重置Webview标题
	     */  
	    @Override  
	    public void onReceivedTitle(WebView view, String title) {  
	        super.onReceivedTitle(view, title); 
	        // The title bar is optional; without it titles are simply not shown.
	        if (mBarView!=null)
	        	mBarView.setTitleValue(title);
	    }  
	/**
	 * Implemented by the screen that launches the picker and later passes the chosen Uri to
	 * uploadMsg.
	 */
	public interface OpenFileChooserCallBack{
		public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
	}
	
}
