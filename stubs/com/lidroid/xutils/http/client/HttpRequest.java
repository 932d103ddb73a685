/* Stand-in for xUtils 2 http (not served): holds the request methods. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only POST; the xUtils enum also has GET, PUT, DELETE and others.
		 */
		POST
	}
}
