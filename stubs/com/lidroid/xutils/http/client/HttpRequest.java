// Stands in for xUtils 2 (com.lidroid.xutils) HttpRequest, written from the app's calls (only the method enum).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST here; xUtils also has GET, PUT, DELETE and others.
		 */
		POST
	}
}
