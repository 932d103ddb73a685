/* Stand-in for xUtils 2 http (not served): the answer to a request. */
package com.lidroid.xutils.http;

/**
 * Only result; xUtils' ResponseInfo also gives the status code and headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
