/* Stand-in for xUtils 2 http (not served): a failed request. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		// exceptionCode is dropped; xUtils keeps it for getExceptionCode.
		super(message, cause);
	}
}
