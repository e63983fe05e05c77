/*
 * Decodes a response body as text and hands it to the app's listener on delivery. The cache entry
 * comes from parseCacheEntry, so setCacheTime applies.
 */
package com.evtetra.studentloans.volley.toolbox;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtetra.studentloans.volley.Request;
import com.evtetra.studentloans.volley.Response;

/**
 * 返回字符串的请求
 */
public class StringRequest extends Request<String> {

	private final Response.Listener<String> mListener;

	public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	/** GET 请求 */
	public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Uses Volley's GET value, because Method here defines only POST.
		this(com.android.volley.Request.Method.GET, url, listener, errorListener);
	}

	@Override
	protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the Content-Type header and defaults to UTF-8; an unsupported
			// charset falls back to the platform default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return com.android.volley.Response.success(parsed, parseCacheEntry(response));
	}

	@Override
	protected void deliverResponse(String response) {
		try {
			mListener.onResponse(response);
		} catch (JSONException e) {
			Log.e("Volley", "onResponse: " + e);
		}
	}
}
