/*
 * Serves as ImageLoader's in-memory bitmap cache, keyed by whatever string ImageLoader passes, and
 * evicts the least recently used bitmaps once their total byte count exceeds size.
 */
package com.evtetra.studentloans.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（按字节计算大小）。磁盘缓存的参数保留但不使用。
 */
public class LruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruImageCache(Context context, int size, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		super(size);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Since sizeOf returns bytes, size is a byte budget: a 100×100 ARGB_8888 bitmap counts as
		// 40,000.
		return bitmap.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
