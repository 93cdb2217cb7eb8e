/*
 * A HandlerThread that uploads files one at a time. uploadFile records each request in requestMap
 * and posts a message; handleRequest then sends a multipart POST to a fixed media upload URL,
 * stores the returned media_id in the item and submits the item through the app's business layer.
 * Results are posted to the response handler's thread and reach OperateResultListener only while
 * the request is still in requestMap, so clearQueue drops both pending and in-flight requests.
 * start() must have run and the looper must be prepared before uploadFile, because mHandler is
 * created in onLooperPrepared.
 */
package com.garrilin.czbbbstore.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.model.HttpResult;
import com.garrilin.czbbbstore.model.QandAInfo;
import com.garrilin.czbbbstore.myinterface.UploadMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class UploadFileThread<Item> extends HandlerThread {
	private static final String TAG = "UploadFileThread";
	private static final int MESSAGE_UPLOAD = 0;
	static final String UploadMaterailURL = "https://api.weixin.qq.com/cgi-bin/media/upload";
	private Handler mHandler;
	/**
	 * Keyed by InnerMessage instance; InnerMessage does not override equals or hashCode, so two
	 * uploads of the same path are separate entries.
	 */
	private Map<InnerMessage, String> requestMap = Collections
			.synchronizedMap(new HashMap<InnerMessage, String>());

	private Handler mResponseHandler;
	private UploadMultipartEntity.ProgressListener processlistener;
	private OperateResultListener<Item> operateResultListener;

	public interface OperateResultListener<Item> {
		void sucess(Item pItem);

		void fail(Item pItem, String message);
	}

	public UploadFileThread(Handler responseHandler) {
		super(TAG);
		mResponseHandler = responseHandler;
	}

	public void setProcesslistener(UploadMultipartEntity.ProgressListener listener) {
		this.processlistener = listener;
	}

	public void setOperateResultListener(
			OperateResultListener<Item> operateResultListener) {
		this.operateResultListener = operateResultListener;
	}

	@Override
	protected void onLooperPrepared() {
		// Created on this thread's own looper, so each request runs serially on this thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_UPLOAD) {
					UploadFileThread<Item>.InnerMessage iTarget = (InnerMessage) msg.obj;
					handleRequest(iTarget);
				}
			}
		};
	}

	private void handleRequest(final InnerMessage iTarget) {
		final String filepath = requestMap.get(iTarget);
		// Null when clearQueue removed the entry before this message ran.
		if (filepath == null) {
			return;
		}
		HttpPost post = new HttpPost(UploadMaterailURL);
		// The client is shared through ApplicationTool and created lazily with a 10 s connect and
		// 60 s read timeout.
		DefaultHttpClient uploadHttpClient = ApplicationTool
				.getInstance().mUploadHttpClient;
		if (uploadHttpClient == null) {
			uploadHttpClient = new DefaultHttpClient();
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					10000);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			uploadHttpClient.setParams(httpParams);
			ApplicationTool.getInstance().mUploadHttpClient = uploadHttpClient;
		}
		// Item must be a QandAInfo here.
		QandAInfo tempQandAInfo = (QandAInfo) iTarget.getCurrentItem();

		// The entity receives the response handler and progress listener so it can report upload
		// progress.
		UploadMultipartEntity entity = new UploadMultipartEntity(
				mResponseHandler, processlistener, iTarget.getFilepath());
		try {
			entity.addPart("type", new StringBody(tempQandAInfo.getMsgType()));
			entity.addPart("access_token", new StringBody(iTarget.getToken()));
			entity.addPart("pics", new FileBody(new File(iTarget.getFilepath())));
			post.setEntity(entity);
			HttpResponse response = uploadHttpClient.execute(post, new BasicHttpContext());
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity());
				Map respMap = JSON.parseObject(result);
				// Any errcode key, even one holding zero, is treated as failure and its errmsg is
				// reported.
				if (respMap.get("errcode") != null) {
					this.calBack(filepath, "fail", iTarget, String.valueOf(respMap.get("errmsg")));
				} else {
					// The media_id is written into the item before the item is submitted; only ret
					// 1 counts as success.
					tempQandAInfo.setContent((String) respMap.get("media_id"));
					HttpResult tempHttpResult = ApplicationTool.getInstance().bl
							.GetResultObject(iTarget.getCurrentItem(), "60");
					if (tempHttpResult != null) {
						if (tempHttpResult.getRet() == 1)
							this.calBack(filepath, "sucess", iTarget, "");
						else
							this.calBack(filepath, "fail", iTarget, "发送失败："
									+ tempHttpResult.getMsg());
					} else
						this.calBack(filepath, "fail", iTarget,
								"发送失败：服务器出现未知异常，请稍后再试");
				}
			} else {
				this.calBack(filepath, "fail", iTarget,
						"发送失败：服务器出现未知异常，请稍后再试");
			}
		} catch (UnsupportedEncodingException e) {
			// Every exception type produces the same generic failure message.
			this.calBack(filepath, "fail", iTarget,
					"发送失败：服务器出现未知异常，请稍后再试");
		} catch (ClientProtocolException e) {
			this.calBack(filepath, "fail", iTarget,
					"发送失败：服务器出现未知异常，请稍后再试");
		} catch (IOException e) {
			this.calBack(filepath, "fail", iTarget,
					"发送失败：服务器出现未知异常，请稍后再试");
		} catch (Exception e) {
			this.calBack(filepath, "fail", iTarget,
					"发送失败：服务器出现未知异常，请稍后再试");
		}
	}

	public void uploadFile(String filepath, Item currentItem, String token) {
		InnerMessage tempMessage = new InnerMessage(filepath, currentItem, token);
		requestMap.put(tempMessage, filepath);
		// Throws if mHandler is still null, i.e. the looper is not prepared yet.
		mHandler.obtainMessage(MESSAGE_UPLOAD, tempMessage).sendToTarget();
	}

	public void clearQueue() {
		// Removes messages not yet handled; clearing the map also makes calBack discard results of
		// the upload in progress.
		mHandler.removeMessages(MESSAGE_UPLOAD);
		requestMap.clear();
	}

	private void calBack(final String filepath, final String state,
			final InnerMessage target, final String reason) {
		if (state.equals("sucess")) {
			mResponseHandler.post(new Runnable() {
				public void run() {
					// A reference comparison: the same String object stored by uploadFile comes
					// back here, so it only differs once the entry is gone and get returns null.
					if (requestMap.get(target) != filepath) { // 如果不一样，则退出
						return;
					}
					// Removing before notifying ensures each request is reported at most once.
					requestMap.remove(target);
					operateResultListener.sucess(target
							.getCurrentItem());
				}
			});

		} else {
			mResponseHandler.post(new Runnable() {
				public void run() {
					if (requestMap.get(target) != filepath) { // 如果不一样，则退出
						return;
					}
					requestMap.remove(target);
					operateResultListener
							.fail(target.getCurrentItem(), reason);
				}
			});
		}
	}

	/**
	 * Non-static so it can carry the outer Item type; instances serve as both message payload and
	 * map key.
	 */
	private class InnerMessage {
		String filepath;
		Item CurrentItem;
		String token;

		public InnerMessage(String filepath, Item currentItem, String token) {
			this.filepath = filepath;
			CurrentItem = currentItem;
			this.token = token;
		}
		
		public String getFilepath() {
			return filepath;
		}

		public void setFilepath(String filepath) {
			this.filepath = filepath;
		}

		public Item getCurrentItem() {
			return CurrentItem;
		}

		public void setCurrentItem(Item currentItem) {
			CurrentItem = currentItem;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

	}
}
