/*
 * Keeps decoded bitmaps in one process-wide LRU cache whose size is counted in bytes.
 */
package com.belmetor.c.utility;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存, keyed by path or user name; holds up to an eighth of the heap.
 */
public class ImageCache {
	private static ImageCache imageCache;
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		// The cap is an eighth of the maximum heap; a 256 MB heap gives 32 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each entry costs its pixel bytes, rows times bytes per row, so eviction starts
				// once the total passes the cap.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Synchronized so two threads can never build separate instances.
	 */
	public static synchronized ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}
}
