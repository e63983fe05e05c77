/*
 * Subclasses call parseCacheEntry from parseNetworkResponse so that setCacheTime takes effect.
 * Errors arrive through deliverError, which hands the app's listener an app VolleyError, wrapping
 * any other Volley error.
 */
package com.evtetra.studentloans.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 应用自己的请求基类：建立在 Volley (com.android.volley) 之上，
 * 增加 setCacheTime（强制缓存时长）并把错误交给应用自己的 ErrorListener。
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

	/** 请求方式（与 Volley 的取值相同） */
	public interface Method {
		int POST = 1;
	}

	private final Response.ErrorListener mErrorListener;
	/** 强制缓存时长（秒），0 表示按服务器的缓存头 */
	private int mCacheTime;

	public Request(int method, String url, Response.ErrorListener listener) {
		// Volley itself gets no error listener; deliverError below routes errors instead.
		super(method, url, null);
		mErrorListener = listener;
	}

	/**
	 * 设置缓存时长（秒）：不管服务器的缓存头如何，响应都缓存这么久
	 */
	public void setCacheTime(int seconds) {
		mCacheTime = seconds;
	}

	/**
	 * 解析缓存头；设置了缓存时长时改写 ttl/softTtl
	 */
	protected Cache.Entry parseCacheEntry(NetworkResponse response) {
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		if (mCacheTime > 0) {
			// When the header parser returns no entry, one is built from the raw body and headers
			// so that the response is still cached.
			if (entry == null) {
				entry = new Cache.Entry();
				entry.data = response.data;
				entry.responseHeaders = response.headers;
			}
			// With setCacheTime(60), both expiries become 60000 ms after now, so the entry is
			// served from cache without a refresh for a minute; the long multiply avoids int
			// overflow for large second counts.
			entry.ttl = entry.softTtl = System.currentTimeMillis() + mCacheTime * 1000L;
		}
		return entry;
	}

	@Override
	public void deliverError(com.android.volley.VolleyError error) {
		// With a null listener, the error is dropped.
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error instanceof VolleyError ? (VolleyError) error : new VolleyError(error));
		}
	}
}
