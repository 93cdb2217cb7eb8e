package com.garrilin.czbbbstore;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one in-memory cache for Volley's ImageLoader: bitmaps by URL, up to an eighth of the
 * memory the app may use, the least recently used going first.
 */
public class LruImageCache implements ImageLoader.ImageCache {

	private static LruImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private LruImageCache() {
		// The limit is in bytes, e.g. a 256 MB heap gives 32 MB. It is capped at Integer.MAX_VALUE
		// because LruCache takes an int.
		int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sized in bytes, so the limit counts memory rather than entries.
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader.ImageCache instance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
