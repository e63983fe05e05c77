/*
 * Wraps another throwable as its cause; Request.deliverError creates one for foreign errors.
 */
package com.evtetra.studentloans.volley;

/**
 * 应用自己的错误类型，包装 Volley 给出的错误
 */
public class VolleyError extends com.android.volley.VolleyError {

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
