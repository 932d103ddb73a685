/*
 * Base network callback whose success, failure, start and finish hooks are empty, so subclasses
 * override only the ones they need. noNetWork and onTimeOut already show a toast, and overrides of
 * those two keep it only if they call super.
 */
package com.dramerel.dao;

import org.apache.http.Header;
import org.json.JSONObject;

import com.dramerel.utils.ToastBreak;

/**
 * 网络请求回调，没网和超时时提示用户
 */
public abstract class OnBaseHandler implements HandlerDao {

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void noNetWork() {
		ToastBreak.showToast("亲，没连网(⊙ o ⊙)？");
	}

	@Override
	public void onTimeOut() {
		ToastBreak.showToast("亲，网络不给力啊");
	}

	@Override
	public void onFinish() {
	}
}
