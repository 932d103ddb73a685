/*
 * Callback contract for one HTTP request: start, success with a JSON body, failure with raw text,
 * no network, timeout, and finish.
 */
package com.dramerel.dao;

import org.apache.http.Header;
import org.json.JSONObject;

public interface HandlerDao {
	
	void onSuccess(int statusCode, Header[] headers, JSONObject response);
	
	void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable);
	
	void onStart();
	
	void noNetWork();
	
	void onTimeOut();
	
	void onFinish();
}
