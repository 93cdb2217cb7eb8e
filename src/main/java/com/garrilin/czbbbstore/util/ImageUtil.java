/*
 * Builds intents to pick or take a picture and turns their results into file paths. takeBigPicture
 * keeps its output path in a static field that retrievePath returns for capture results, so
 * capture and retrieval must happen in that order within one process. Picked images resolve from a
 * file URI directly or through the MediaStore DATA column.
 */
package com.garrilin.czbbbstore.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选择图片与拍照.
 */
public class ImageUtil {

	/**
	 * Holds one pending capture path; a second takeBigPicture replaces it, and it is lost when the
	 * process restarts.
	 */
	private static String imagePath;

	public static String getDirPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/czbangss/images";
	}

	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return Intent.createChooser(intent, null);
	}

	/** 拍照存入 getDirPath() 下的文件 */
	public static Intent takeBigPicture() {
		File dir = new File(getDirPath());
		// mkdirs also creates missing parent folders and changes nothing when the folder already
		// exists.
		dir.mkdirs();
		// The file is named after the current time in milliseconds with a .jpg suffix.
		imagePath = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
		return intent;
	}

	/** 拍照或选图的结果文件路径 */
	public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
		// The source intent's action, not data, marks a capture result, because the camera writes
		// to EXTRA_OUTPUT and may return no data.
		if (sourceIntent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(sourceIntent.getAction())) {
			return imagePath;
		}
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		// A file URI already holds the path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Content URIs are resolved by asking the provider for the MediaStore DATA column.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Uses the first row only; an empty cursor gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed in finally so it is released even when reading throws.
			cursor.close();
		}
	}
}
