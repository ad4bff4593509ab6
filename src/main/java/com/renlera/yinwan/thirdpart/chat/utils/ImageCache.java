/*
 * Process-wide memory cache of bitmaps keyed by string, with its size counted in bytes.
 */
package com.renlera.yinwan.thirdpart.chat.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（最大内存的 1/8）
 */
public class ImageCache {

	private static ImageCache imageCache = null;

	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The limit and sizeOf are both in bytes, so a 64 MB heap limit gives an 8 MB cache.
		cache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A bitmap of 100 rows at 400 bytes per row costs 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	public Bitmap put(String key, Bitmap value) {
		// A null key or value is ignored and returns null, instead of letting LruCache throw.
		if (key == null || value == null) {
			return null;
		}
		return cache.put(key, value);
	}

	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		return cache.get(key);
	}
}
