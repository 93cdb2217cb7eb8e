/*
 * Shows an update dialog with no cancel option and, when the update button is pressed, hands the
 * version's download URL and its file name to NewVersionUtil.
 */
package com.garrilin.czbbbstore.util.apkupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garrilin.czbbbstore.model.VersionInfo;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.garrilin.czbbbstore.util.NewVersionUtil;

/**
 * 强制更新: 不能取消的更新对话框, 确认后下载安装包.
 */
public class ApkUpdate {

	private final Activity activity;
	private final VersionInfo versionInfo;

	public ApkUpdate(Activity activity, VersionInfo versionInfo) {
		this.activity = activity;
		this.versionInfo = versionInfo;
	}

	public void forceUpdateDialog() {
		// runOnUiThread lets this be called from any thread, since the dialog must be built on the
		// UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// setCancelable(false) keeps the back key and outside touches from dismissing the
				// dialog, leaving only the update button.
				new AlertDialog.Builder(activity).setTitle("软件更新")
						.setMessage("发现新版本, 请更新后使用").setCancelable(false)
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String url = versionInfo.getUrl();
								// A blank or missing URL only shows a toast, and the dialog has
								// already closed at that point.
								if (HlpUtils.isEmpty(url)) {
									HlpUtils.showToast(activity, "更新地址获取失败");
									return;
								}
								// The file name is the text after the last slash, e.g.
								// ".../apks/store.apk" gives "store.apk"; with no slash
								// lastIndexOf gives -1, so the whole URL is used.
								String fileName = url.substring(url.lastIndexOf('/') + 1);
								new NewVersionUtil(activity, versionInfo).downLoadApk(activity, url, fileName);
							}
						}).show();
			}
		});
	}
}
