/*
 * Holds one process-wide request queue and one image loader in static fields. init must run before
 * getRequestQueue, addRequest, cancelAll or getImageLoader, which throw IllegalStateException
 * otherwise. A second init call builds nothing new, because each object is made only while its
 * field is still null. Callers tag requests, for example with a service or activity, so they can
 * later cancel them together with cancelAll.
 */
package com.evtetra.studentloans.tool;

import android.content.Context;
import android.graphics.Bitmap;

import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.RequestQueue;
import com.evtetra.studentloans.volley.toolbox.ImageLoader;
import com.evtetra.studentloans.volley.toolbox.LruImageCache;
import com.evtetra.studentloans.volley.toolbox.Volley;

public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;
	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes of disk space for cached images.
	 */
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100; //PNG is lossless so quality is ignored but must be provided
	
	/**
	 * 私有化构造方法
	 */
	private RequestManager() {
		
	}
	
	public static void init(Context context) {
		if (mRequestQueue == null) {
			synchronized (RequestManager.class) {
				if (mRequestQueue == null) {
					// 实例化请求队列
					mRequestQueue = Volley.newRequestQueue(context);
				}
			}
		}
		
		// Runs after the queue block because the loader is built on mRequestQueue. Its memory
		// cache takes an eighth of the heap limit, e.g. a 256 MB limit gives 32 MB.
		if (mImageLoader == null) {
			synchronized (RequestManager.class) {
				if (mImageLoader == null) {
					// 获取虚拟机最大可用内存
					int maxMemory = (int)Runtime.getRuntime().maxMemory();
					// 最大内存的1/8
					int cacheSize = maxMemory / 8;
					// 实例化图片缓存实例
					mImageLoader = new ImageLoader(mRequestQueue, 
							new LruImageCache(context, cacheSize, "bitmap",
									DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY));
				}
			}
		}
	}
	
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) throw new IllegalStateException("RequestQueue not initialized");
		return mRequestQueue;
	}
	
	/**
	 * 将请求加入请求队列
	 */
	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves whatever tag the request already had.
		if (tag != null)
			request.setTag(tag);
		getRequestQueue().add(request);
	}
	
	/**
	 * 添加请求到队列，并指定是否缓存
	 */
	public static void addRequest(Request<?> request, Object tag, boolean shouldCache) {
		if (tag != null) {
			request.setTag(tag);
		}
		// When shouldCache is false the request's own cache settings are left unchanged rather
		// than switched off.
		if (shouldCache) {
			request.setShouldCache(true);
			request.setCacheTime(600);
		}
		getRequestQueue().add(request);
		
	}
	
	
	
	/**
	 * 根据tag取消请求
	 */
	public static void cancelAll(Object tag) {
		// Fails with IllegalStateException if init never ran.
		getRequestQueue().cancelAll(tag);
	}
	
	/**
	 * 获取ImageLoader实例
	 */
	public static ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}
}
