package com.garrilin.czbbbstore.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files the bridge hands to other apps or keeps for the user: files in the app's external storage
 * and their content Uri (through the app's FileProvider), the shrinking of photos and the saving
 * of pictures to the gallery.
 */
public class SourceLibrary {

	public static final String RES_TYPE_PICTURES = Environment.DIRECTORY_PICTURES;
	/**
	 * Must match the authority of the FileProvider in the manifest, or getUriForFile throws
	 * IllegalArgumentException.
	 */
	private static final String FILE_PROVIDER_AUTHORITY = "com.garrilin.czbbbstore.fileprovider";

	/** A file named {@code name} in the app's external files folder of the given type. */
	public static File createExternalFile(Context context, String type, String name) {
		File dir = context.getExternalFilesDir(type);
		// getExternalFilesDir returns null when shared storage is not available; the app's
		// internal files folder is used instead.
		if (dir == null) {
			dir = new File(context.getFilesDir(), type);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/** The Uri another app (the camera) may write to: a content Uri from API 24 on. */
	public static Uri createExternalUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
		}
		return Uri.fromFile(file);
	}

	/** The bitmap scaled down so that its longer side is at most maxSide; smaller ones as they are. */
	public static Bitmap zoomImageSize(Bitmap bitmap, Integer maxSide) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		// A null, zero or negative maxSide returns the same bitmap unchanged.
		if (maxSide == null || maxSide <= 0 || longer <= maxSide) {
			return bitmap;
		}
		// E.g. 4000x3000 with maxSide 1280 gives a scale of 0.32 and 1280x960. The max(1, ...)
		// keeps a thin side from rounding to 0.
		float scale = maxSide / (float) longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/** Saves the bitmap as a JPEG in the gallery's pictures folder; null if that fails. */
	public static File saveStorageImage(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// A czbbb folder inside the public Pictures directory.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "czbbb");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		// The scan runs asynchronously so the gallery lists the file; it may return before the
		// scan finishes.
		MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
		return file;
	}
}
