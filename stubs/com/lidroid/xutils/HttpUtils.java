/* Stand-in for xUtils 2 http (not served): sends the request with HttpURLConnection on a
 * worker thread (POST: form-encoded body) and calls back on the main thread. */
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Returns nothing and calls only onSuccess or onFailure. The xUtils send returns an
	 * HttpHandler that can cancel the request, and it also calls onStart and onLoading.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				HttpException error = null;
				try {
					body = execute(method, url, params);
				} catch (HttpException e) {
					error = e;
				} catch (IOException e) {
					error = new HttpException(0, String.valueOf(e.getMessage()), e);
				}
				final String result = body;
				final HttpException failure = error;
				main.post(new Runnable() {
					public void run() {
						if (failure == null)
							callBack.onSuccess(new ResponseInfo<String>(result));
						else
							callBack.onFailure(failure, failure.getMessage());
					}
				});
			}
		}, "HttpUtils").start();
	}

	private static String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		String form = params == null ? "" : params.toFormString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method.name());
			byte[] bytes = form.getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				String reason = conn.getResponseMessage();
				throw new HttpException(status, reason != null ? reason : "HTTP " + status, null);
			}
			return read(conn.getInputStream(), charset(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private static String charset(String contentType) {
		if (contentType != null)
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset="))
					return part.substring(8).replace("\"", "");
			}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		try (InputStream s = in) {
			return new String(s.readAllBytes(), charset);
		}
	}
}
