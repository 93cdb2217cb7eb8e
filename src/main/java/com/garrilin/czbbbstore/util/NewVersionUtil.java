/*
 * Checks whether the server's VersionInfo carries a higher version code than the installed package
 * and, if so, asks the user to update. On acceptance it downloads the APK on a background thread
 * into external storage while a progress dialog shows, then opens the system package installer for
 * it. procVersion stores the finishAct flag that the dialog buttons read later, so it must run
 * before the dialog appears. downloadFile sets sdMounted, which the download thread reads to
 * decide whether to install. CompleteReceiver handles a DownloadManager completion broadcast by
 * unregistering itself and opening the installer for the downloaded file.
 */
package com.garrilin.czbbbstore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garrilin.czbbbstore.model.VersionInfo;
import com.garrilin.czbbbstore.util.apkupdate.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NewVersionUtil {
	public static final String APK_NAME = "CzbbbStore.apk";
	/**
	 * Computed once when the class loads; the stale-file check, the cleanup and every download all
	 * use this directory.
	 */
	public static final String SD_ROTT_DIRECTORY = Environment
			.getExternalStorageDirectory() + "/czbangss/apks/";
	Activity mContext;
	VersionInfo versionInfo;

	Dialog pBar;

	private boolean sdMounted = false;

	CompleteReceiver completeReceiver = null;

	public NewVersionUtil(Activity context, VersionInfo pVersionInfo) {
		mContext = context;
		versionInfo = pVersionInfo;
	}

	/**
	 * Returns -1 when the package lookup fails, so any parseable remote code of 0 or more then
	 * counts as newer.
	 */
	private int getVerCode() {
		int verCode = -1;
		String packageName = mContext.getApplicationInfo().packageName;
		try {
			verCode = mContext.getPackageManager().getPackageInfo(packageName,
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	boolean finishAct;

	public void procVersion(boolean pFinishAct) {
		int verCode = getVerCode();
		// Kept in a field because the "not now" button listener reads it after this method has
		// returned.
		finishAct = pFinishAct;
		int nVer = verCode;
		try {
			// A null or non-numeric remote code falls back to the installed code, so the check
			// below is false and no dialog appears; remote "12" against installed 11 opens the
			// dialog.
			nVer = Integer.parseInt(versionInfo.getVerCode());
		} catch (Exception ex) {
			nVer = verCode;
		}
		if (nVer > verCode) {
			doNewVersionUpdateByDownloadManager();
		} else {
			if (pFinishAct)
				mContext.finish();
		}
	}

	// 直接通过安装包
	private void doNewVersionUpdateByDownloadManager() {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本, 是否更新?");
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle("软件更新")
				.setMessage(sb.toString()).setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String url = versionInfo.getUrl();
								if (url != null && !url.isEmpty()) {
									String fileName = url.split("/")[url.split("/").length - 1];
									downLoadApk(mContext, url, fileName);
								} else {
									Toast.makeText(mContext, "更新地址获取失败",
											Toast.LENGTH_SHORT).show();
									// Only dismisses; finishAct is not applied on this path.
									dialog.dismiss();
								}
							}
						}).setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (finishAct)
									mContext.finish();
							}
						}).create();
		dialog.show();
	}
	/**
	 * 下载apk
	 */
	public void downLoadApk(final Context context, final String downURL,
			final String fileName) {
		// 判断是否下载过而且没有安装
		if(FileUtil.fileIsExists(SD_ROTT_DIRECTORY + APK_NAME)) {
			Toast.makeText(context,"shanchu", Toast.LENGTH_SHORT).show();
			// Only a file named APK_NAME triggers cleanup, and then every file in the directory is
			// deleted, not just that one.
			FileUtil.deleteAllFiles(new File(SD_ROTT_DIRECTORY));
		}
		final ProgressDialog pd = new ProgressDialog(context);
		// Not cancelable, so it stays up until installApk or the failure branch dismisses it.
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载安装包，请稍后");
		pd.setTitle("版本升级");
		pd.show();
		// The network download runs off the UI thread; progress updates are made from this worker
		// thread.
		new Thread() {
			@Override
			public void run() {
				try {

					File file = downloadFile(downURL, fileName, pd);
					// sdMounted is true only after downloadFile passed the storage check; a failed
					// download throws into the catch instead of returning null.
					if (sdMounted && null != file) {
						// Waits two seconds with the full progress bar still showing before
						// launching the installer.
						sleep(2000);
						installApk(context, file,pd);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure (no storage, connection or I/O error) only closes the dialog;
					// the user sees no message.
					pd.dismiss();
				}
			}
		}.start();
	}

	/**
	 * 连接网络下载文件
	 * @param urlStr
	 * @param fileName
	 * @param progressDialog
	 * @return
	 * @throws Exception
	 */
	private File downloadFile(String urlStr, String fileName,
			ProgressDialog progressDialog) throws Exception {
		// Fails before any network access when external storage is not mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			throw new IOException("未发现有SD卡");
		}
		sdMounted = true;
		URL url = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		connection.setConnectTimeout(5000);
		// HttpURLConnection reports -1 when the server sends no length, and that value becomes the
		// bar's maximum.
		progressDialog.setMax(connection.getContentLength());
		InputStream is = connection.getInputStream();
		// Saved under the URL-derived name; FileOutputStream truncates an existing file of the
		// same name.
		String fullFileName = SD_ROTT_DIRECTORY + fileName;
		File file = new File(fullFileName);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		try {
			// Reads up to 1024 bytes per pass and reports the running total, e.g. reads of 1024,
			// 1024 and 500 bytes end with progress 2548.
			while ((len = bis.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
				total += len;
				progressDialog.setProgress(total);
			}
		} finally {
			// Closes everything and disconnects even when a write fails; the exception still
			// reaches the caller.
			fileOutputStream.close();
			bis.close();
			is.close();
			connection.disconnect();
		}
		return file;
	}

	/**	
	 * 安装apk
	 * 
	 * @param context
	 * @param file
	 * @param pd
	 */
	private static void installApk(final Context context, File file, ProgressDialog pd)
			 {
		pd.dismiss();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri contentUri = FileProvider.getUriForFile(context,
					"com.garrilin.czbbbstore.fileprovider", file);
			intent.setDataAndType(contentUri,
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Before N the plain file Uri is passed, so no permission grant is needed.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	// 下载完成后打开安装包
	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to -1 when the broadcast carries no download id, which skips all work
			// below.
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			// Unregisters on the first broadcast, so each registration gives at most one install
			// attempt; the receiver must have been registered on mContext and stored in
			// completeReceiver.
			mContext.unregisterReceiver(completeReceiver);
			if (downloadId > -1L) {
				DownloadManager downloadManager = (DownloadManager) mContext
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = null;
				// Honeycomb and later ask DownloadManager for the Uri directly; older releases
				// query the download's local Uri column through a cursor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					uri = downloadManager.getUriForDownloadedFile(downloadId);
				} else {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor cursor = downloadManager.query(query);
					if (cursor.moveToFirst()) {
						uri = Uri.parse(cursor.getString(cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
					}
				}
				if (uri != null) {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(installIntent);
				} else {
					HlpUtils.showToast(mContext, "没有找到下载的文件");
				}
			}
		}
	}

}
