// Stands in for xUtils 2 (com.lidroid.xutils) HttpException, written from the app's calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int exceptionCode;

	/** exceptionCode: HTTP 状态码，网络或读写错误时为 0 */
	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
