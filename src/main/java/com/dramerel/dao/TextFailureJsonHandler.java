/*
 * Routes the library's JSONObject-form failure callback into the string-form one, so a subclass
 * can put all its failure handling in that single override.
 */
package com.dramerel.dao;

import org.apache.http.Header;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * JSON请求回调：连不上（没有回应）或错误回应是JSON时，库调用的是JSONObject形式的onFailure，
 * 这里转给文字形式的onFailure，所有失败都走同一个onFailure
 */
public class TextFailureJsonHandler extends JsonHttpResponseHandler {

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// A null errorResponse passes null as the text instead of calling toString on it, which
		// would throw.
		onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
	}
}
