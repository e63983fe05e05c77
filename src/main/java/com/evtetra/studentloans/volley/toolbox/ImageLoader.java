/*
 * Volley's ImageLoader, with a constructor that accepts only the app's RequestQueue subclass.
 */
package com.evtetra.studentloans.volley.toolbox;

import com.evtetra.studentloans.volley.RequestQueue;

/**
 * 图片加载：就是 Volley 的 ImageLoader
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}
}
