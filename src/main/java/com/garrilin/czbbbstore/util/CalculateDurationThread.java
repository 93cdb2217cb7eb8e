/*
 * Measures audio file durations on a background looper thread and reports each result through the
 * listener on the response handler's thread. calculateDuration stores the file path for each
 * target in a synchronized map and queues a message. The worker waits for the file size to settle,
 * reads the duration with one reused MediaPlayer, and posts the outcome back. The thread must be
 * started and its looper prepared before calculateDuration or clearQueue is called, because both
 * use the handler created in onLooperPrepared.
 */
package com.garrilin.czbbbstore.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CalculateDurationThread<Item> extends HandlerThread {
	private static final String TAG = "CalculateDurationThread";
	private static final int MESSAGE_CALCULATE = 0;
	private Handler mHandler;
	/**
	 * A result is delivered only if the map still holds the same path object for the target. A
	 * replaced or cleared request is therefore ignored when its result arrives.
	 */
	private Map<Item, String> requestMap = Collections.synchronizedMap(new HashMap<Item, String>());
	private Handler mResponseHandler;

	private MediaPlayer mMediaPlayer;

	private OperateResultListener<Item> operateResultListener;
	public void setOperateResultListener(OperateResultListener<Item> operateResultListener) {
		this.operateResultListener = operateResultListener;
	}

	public interface OperateResultListener<Item> {
		public void sucess(int duration,Item target);
		public void fail(Item target,String error);
	}


	public CalculateDurationThread(Handler responseHandler) {
		super(TAG);
		mResponseHandler = responseHandler;
		mMediaPlayer = new MediaPlayer();
	}

	@Override
	public void run() {
		// Once the looper quits, the shared player is released.
		super.run();
		mMediaPlayer.release();
	}

	@Override
	protected void onLooperPrepared() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MESSAGE_CALCULATE) {
					@SuppressWarnings("unchecked")
					Item handle = (Item) msg.obj;
					handleRequest(handle);
				}
			}
		};
	}

	private void handleRequest(final Item handle) {
		final String filePath = requestMap.get(handle);
		if (filePath == null) {
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		long oldLen = file.length();
		Boolean fileOk = true;
		int trytime = 0;
		// Makes up to three one-second checks and stops as soon as two readings match. For
		// example, sizes 100, 200, 300 and 400 keep growing, which leaves trytime at 3.
		while (trytime < 3) {//尝试3次,共计3秒，文件大小没有多大变化  
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			long length = file.length();
			if (length == oldLen) {
				break;
			} else {
				oldLen = length;
				trytime++;
			}
		}
		
		fileOk = (trytime != 3);
		// A file that is still growing after three seconds is queued again behind pending requests
		// instead of being measured.
		if (!fileOk) {//文件还不OK，再放队列尾部 
			mHandler.obtainMessage(MESSAGE_CALCULATE, handle).sendToTarget();
			return;
		}
		try {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			final int duration = mMediaPlayer.getDuration();
			mResponseHandler.post(new Runnable() {
				public void run() {
					if (requestMap.get(handle) != filePath) {
						return;
					}
					requestMap.remove(handle);
					operateResultListener.sucess(duration, handle);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mResponseHandler.post(new Runnable() {
				public void run() {
					if (requestMap.get(handle) != filePath) {
						return;
					}
					requestMap.remove(handle);
					operateResultListener.fail(handle, "计算音频文件时长出错");
				}
			});
		} finally {
			// The reset lets the same player accept the next data source, whether or not preparing
			// succeeded.
			mMediaPlayer.reset();
		}
	}

	public void calculateDuration(String url, Item target) {
		requestMap.put(target, url);
		mHandler.obtainMessage(MESSAGE_CALCULATE, target).sendToTarget();
	}

	/**
	 * Drops pending messages and paths. Any result already posted then finds no path and is
	 * skipped.
	 */
	public void clearQueue() {
		mHandler.removeMessages(MESSAGE_CALCULATE);
		requestMap.clear();
	}
}
