/*
 * Uploads local image files to an upload host through the Qiniu UploadManager, first fetching an
 * upload token from the app server. Each public method posts to TOKEN_URL, reads the token from
 * the JSON field "data", then hands files and keys to an UploadManager and reports progress and
 * outcome to a caller-supplied handler. The upload client is configured from XQ.qiNiuUpHost by
 * upConfig, and one shared instance is reached through get(). Both methods report a missing
 * network at once without contacting any server.
 */
package com.dramerel.utils;

import com.dramerel.conf.XQ;

import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;
import com.dramerel.dao.HttpImpl;
import com.dramerel.dao.TextFailureJsonHandler;
import com.dramerel.handler.OnMultiUpImgHandler;
import com.dramerel.handler.OnUpImgHandler;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUtil {

	/**
	 * Built once in the private constructor and reused by multiUpImg; uploadImg builds its own
	 * manager from upConfig on every call instead.
	 */
	private UploadManager uploadManager;

	private QiNiuUtil() {
		uploadManager = new UploadManager(upConfig());
	}

	/**
	 * 上传到XQ.qiNiuUpHost（http://主机:端口）
	 */
	static Configuration upConfig() {
		URI host = URI.create(XQ.qiNiuUpHost);
		// Points all three zone hosts at the one configured host; a value with port 8080 uploads
		// to 8080, while a value with no port gives getPort() of -1 and falls back to 80.
		return new Configuration.Builder().zone(new Zone(host.getHost(), host.getHost(), host.getHost())).upPort(host.getPort() < 0 ? 80 : host.getPort()).build();
	}

	public static final QiNiuUtil get() {
		return SingletonHolder.instance;
	}

	/**
	 * Holder idiom: the instance and its UploadManager are created on the first get() call, and
	 * class initialization makes that creation happen once.
	 */
	private static class SingletonHolder {
		public static final QiNiuUtil instance = new QiNiuUtil();
	}

	/**
	 * Evaluated when the class initializes, so later changes to XQ.Server or XQ.qiNiuToken are not
	 * seen.
	 */
	private static  String TOKEN_URL = XQ.Server + XQ.qiNiuToken;

	public void multiUpImg(final ArrayList<String> imgPaths, final ArrayList<String> imgKeys, final OnMultiUpImgHandler onUpListener) {

		if (IsConnect.isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.put("uphone", "123456");
			HttpImpl.get().getClient().post(TOKEN_URL, params, new TextFailureJsonHandler() {

				private DelayUtil delayUtil = new DelayUtil();
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					delayUtil.release();
					
					// Fires as soon as the token arrives, before any file is uploaded; per-file
					// results come later through onLoading, onFail and onPercent.
					onUpListener.onSuccess();

					try {
						String token = response.getString("data");
						
						// imgKeys must hold at least as many entries as imgPaths, since path i is
						// uploaded under imgKeys.get(i).
						onUpListener.setMaxCnt(imgPaths.size());
						
						for (int i = 0; i < imgPaths.size(); i++) {
							uploadManager.put(imgPaths.get(i), imgKeys.get(i), token, new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									if (info.isOK()) {
										// The index is recovered from the key with indexOf, which
										// returns the first match, so keys must be distinct; with
										// keys a, b, a, completion of the third file is reported
										// as index 0.
										int i = imgKeys.indexOf(key);
										onUpListener.onLoading(i);
									} else {
										int i = imgKeys.indexOf(key);
										onUpListener.onFail(i);
									}
								}
							}, new UploadOptions(null, null, false, new UpProgressHandler() {
								
								@Override
								public void progress(String key, double percent) {
									int i = imgKeys.indexOf(key);
									onUpListener.onPercent(i, percent);
								}
							}, null));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						onUpListener.onFailue();
					}

				}

				@Override
				public void onFinish() {
					super.onFinish();
					delayUtil.doDelay(1000L, new Runnable() {

						@Override
						public void run() {
							onUpListener.onTimeOut();
						}
					});
					// Here onFinish marks the end of the token request, not of the uploads, which
					// may still be running.
					onUpListener.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					onUpListener.onFailue();
					delayUtil.release();
				}

			});
		} else {
			onUpListener.noNetWork();
			onUpListener.onFailue();
			onUpListener.onFinish();
		}
	}

	public void uploadImg(final String imgpath, final String key, final OnUpImgHandler onUpListener) {

		if (IsConnect.isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.put("uphone", "123456");
			HttpImpl.get().getClient().post(TOKEN_URL, params, new TextFailureJsonHandler() {

				private DelayUtil delayUtil = new DelayUtil();
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					delayUtil.release();
					
					try {
						String token = response.getString("data");
						UploadManager uploadManager = new UploadManager(upConfig());
						// Both outcomes of complete end with onFinish, because the onFinish
						// override below does not notify the listener.
						uploadManager.put(imgpath, key, token, new UpCompletionHandler() {
							@Override
							public void complete(String name, ResponseInfo info, JSONObject response) {
								if (info.isOK()) {
									onUpListener.onSuccess();
									onUpListener.onFinish();
								} else {
									onUpListener.onFailue();
									onUpListener.onFinish();
								}
							}
						}, null);
					} catch (JSONException e) {
						e.printStackTrace();
						onUpListener.onFailue();
						onUpListener.onFinish();
					}

				}

				@Override
				public void onFinish() {
					super.onFinish();
					delayUtil.doDelay(1000L, new Runnable() {

						@Override
						public void run() {
							onUpListener.onTimeOut();
						}
					});
					// onFinish等上传完成或失败时再通知（见complete和onFailure）
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					onUpListener.onFailue();
					delayUtil.release();
					onUpListener.onFinish();
				}

			});
		} else {
			// Unlike multiUpImg, the offline path here calls no onFailue, only noNetWork then
			// onFinish.
			onUpListener.noNetWork();
			onUpListener.onFinish();
		}
	}

}
