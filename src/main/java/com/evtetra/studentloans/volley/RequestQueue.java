/*
 * Subclasses Volley's RequestQueue unchanged, so that the app's ImageLoader and Volley factory can
 * require this type.
 */
package com.evtetra.studentloans.volley;

import com.android.volley.Cache;
import com.android.volley.Network;

/**
 * 请求队列：就是 Volley 的 RequestQueue（add、cancelAll 都是它的），响应在主线程回调
 */
public class RequestQueue extends com.android.volley.RequestQueue {

	public RequestQueue(Cache cache, Network network) {
		super(cache, network);
	}
}
