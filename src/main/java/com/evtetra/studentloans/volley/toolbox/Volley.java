/*
 * Builds the app's request queue on Volley's disk cache, kept in a volley folder under the app
 * cache directory, and on its HttpURLConnection-based network, and returns the queue already
 * started.
 */
package com.evtetra.studentloans.volley.toolbox;

import java.io.File;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.evtetra.studentloans.volley.RequestQueue;

public class Volley {

	/**
	 * 建立并启动请求队列（Volley 的磁盘缓存和 HttpURLConnection 网络层）
	 */
	public static RequestQueue newRequestQueue(Context context) {
		File cacheDir = new File(context.getCacheDir(), "volley");
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		queue.start();
		return queue;
	}
}
