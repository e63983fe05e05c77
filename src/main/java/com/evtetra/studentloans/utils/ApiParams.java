/*
 * HashMap of request parameters whose with method puts one pair and returns the same map, so calls
 * can be chained. A repeated key keeps the last value.
 */
package com.evtetra.studentloans.utils;

import java.util.HashMap;

/**
 * 请求参数，可链式添加
 */
public class ApiParams extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public ApiParams with(String key, String value) {
		put(key, value);
		return this;
	}
}
