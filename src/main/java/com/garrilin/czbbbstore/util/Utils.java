/*
 * UI helpers that can be called from any thread: dialogs are created through onMainThread, toasts
 * go through HlpUtils, and there are lookups for this app's version code and for whether a class
 * is the topmost activity.
 */
package com.garrilin.czbbbstore.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 界面工具方法; 可在任意线程调用, 提示框和 toast 在主线程显示.
 */
public class Utils {

	public static void showToast(Context context, String msg) {
		HlpUtils.showToast(context, msg);
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 marks a failed lookup of this app's own package.
			return -1;
		}
	}

	/**
	 * 显示确认对话框; 按钮点击后由调用者自行关闭对话框.
	 */
	public static AlertDialog createSelector(final Activity activity, final String title,
			final String msg, final View.OnClickListener ok, final View.OnClickListener cancel) {
		// The caller gets the created dialog back even from a background thread, because
		// onMainThread waits for the main thread to build it.
		return onMainThread(activity, new Callable<AlertDialog>() {
			@Override
			public AlertDialog call() {
				AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
						.setPositiveButton("确定", null).setNegativeButton("取消", null).create();
				// getButton returns the buttons only after show, so the listeners are set
				// afterwards; they replace the builder's handling of these buttons.
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ok);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancel);
				return dialog;
			}
		});
	}

	/**
	 * 加载中对话框 (不可取消), 由调用者 show/dismiss.
	 */
	public static Dialog createLoadingDialog(final Context context, final String msg, int type) {
		// Returns the dialog without showing it.
		return onMainThread(context, new Callable<Dialog>() {
			@Override
			public Dialog call() {
				ProgressDialog dialog = new ProgressDialog(context);
				dialog.setMessage(msg);
				dialog.setCancelable(false);
				return dialog;
			}
		});
	}

	public static boolean isRunningForeground(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first running task is read, and its top activity is compared.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		// Compares the fully qualified class name, e.g.
		// "com.garrilin.czbbbstore.store.WebLoadActivity".
		return top != null && className.equals(top.getClassName());
	}

	/**
	 * On the main thread the work runs inline; otherwise it is posted and the calling thread waits
	 * in get, so calling this from a thread the main thread is itself waiting on would never
	 * return.
	 */
	private static <T> T onMainThread(Context context, Callable<T> work) {
		FutureTask<T> task = new FutureTask<T>(work);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new android.os.Handler(Looper.getMainLooper()).post(task);
		}
		try {
			return task.get();
		} catch (Exception e) {
			// Any failure in the work, or an interrupt while waiting, is rethrown unchecked with
			// the original exception as its cause.
			throw new RuntimeException(e);
		}
	}
}
