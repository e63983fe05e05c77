/*
 * Holds the app's two callback interfaces; StringRequest catches and logs a JSONException thrown
 * from onResponse.
 */
package com.evtetra.studentloans.volley;

import org.json.JSONException;

/**
 * 应用自己的回调接口：onResponse 可以抛出 JSONException（由请求类捕获并记录）
 */
public class Response {

	public interface Listener<T> {
		void onResponse(T response) throws JSONException;
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
