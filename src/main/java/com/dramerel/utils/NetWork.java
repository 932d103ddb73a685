/*
 * Sends a form POST through the shared HTTP client and forwards each lifecycle event to the
 * caller's OnBaseHandler, while refusing to start a second request for a URL that is still in
 * flight. The static postUrl map is that in-flight set: basePost adds the URL before sending, and
 * every exit path (success, failure, finish or no network) removes it so the URL can be posted
 * again.
 */
package com.dramerel.utils;

import com.galvetia.upimage.DelayUtil;
import com.loopj.android.http.RequestParams;
import com.dramerel.dao.HttpImpl;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.dao.TextFailureJsonHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetWork {

	/**
	 * Only membership matters (key and value are the same URL); it is shared by every caller, and
	 * in this file entries are removed only by the callbacks below.
	 */
	static Map<String, String> postUrl = new HashMap<>();

	public static void basePost(final String baseUrl,RequestParams params, final OnBaseHandler onBaseHandler) {

		// the same url is not posted again while a request for it is still running
		if (!postUrl.containsKey(baseUrl)) {
			postUrl.put(baseUrl, baseUrl);
		} else {
			// A duplicate call returns without invoking any handler method, so the caller gets no
			// onStart, onFinish or failure for it.
			return;
		}

		if (IsConnect.isNetworkConnected()) {
			HttpImpl.get().getClient().post(baseUrl, params, new TextFailureJsonHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					onBaseHandler.onSuccess(statusCode, headers, response);
					delayUtil.release();
					if(postUrl.containsKey(baseUrl)){postUrl.remove(baseUrl);}		
				}
				
				
				@Override
				public void onStart() {
					super.onStart();
					onBaseHandler.onStart();
				}

				private DelayUtil delayUtil = new DelayUtil();
				@Override
				public void onFinish() {
					super.onFinish();
					onBaseHandler.onFinish();
					if(postUrl.containsKey(baseUrl)){postUrl.remove(baseUrl);}		
					// Schedules onTimeOut on this handler's DelayUtil after 1000 ms; the success
					// and failure callbacks call release on the same instance.
					delayUtil.doDelay(1000L, new Runnable() {

						@Override
						public void run() {
							onBaseHandler.onTimeOut();
						}
					});
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					onBaseHandler.onFailure(statusCode, headers, responseString, throwable);
					delayUtil.release();
					if(postUrl.containsKey(baseUrl)){postUrl.remove(baseUrl);}		
				}
			});
		} else {
			onBaseHandler.noNetWork();
			onBaseHandler.onFinish();
			// Without this removal an offline attempt would block every later post to the same
			// URL.
			if(postUrl.containsKey(baseUrl)){postUrl.remove(baseUrl);}
		}

	}

}
