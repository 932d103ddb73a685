/*
 * Uploads a batch of local images to Qiniu storage and reports progress per image to one listener.
 * doUpload first posts to the server for an upload token. When the token arrives, each path in
 * imgPaths is put under the key at the same index in imgKeys. Progress and completion callbacks
 * map the key back to that index with indexOf. The listener, and the yuantu and canceled flags,
 * must be set before doUpload, since every branch calls the listener directly.
 */
package com.dramerel.utils;

import com.dramerel.conf.XQ;

import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dramerel.dao.HttpImpl;
import com.dramerel.dao.TextFailureJsonHandler;
import com.dramerel.handler.OnMultiUpImgHandler;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadTool {

	private UploadManager uploadManager;
	/**
	 * This list runs parallel to imgPaths, so the key at index i names the upload of path i. Both
	 * lists must be the same length, and keys should be unique because indexOf returns the first
	 * match.
	 */
	private ArrayList<String> imgKeys;
	private ArrayList<String> imgPaths;
	private boolean yuantu=false;
	/**
	 * Each upload reads this through its UpCancellationSignal, so setting it true after doUpload
	 * stops uploads that are still in progress.
	 */
	private boolean isCanceled=false;
	private OnMultiUpImgHandler onUpListener;

	public UploadTool(ArrayList<String> imgPaths,ArrayList<String> imgKeys) {
		uploadManager=new UploadManager(QiNiuUtil.upConfig());
		this.imgKeys = imgKeys;
		this.imgPaths = imgPaths;
	}
	public void doUpload() {
		if(IsConnect.isNetworkConnected()){
		RequestParams requestParams = new RequestParams();
		requestParams.put("uphone", "123456");
		HttpImpl.get()
				.getClient()
				.post(XQ.Server + XQ.qiNiuToken, requestParams,
						new TextFailureJsonHandler() {
							private DelayUtil delayUtil=new DelayUtil();
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								delayUtil.release();
								onUpListener.onSuccess();
								try {
									// The token is read from the data field. If that field is
									// missing, the JSONException is swallowed and no upload
									// starts.
									String token = response.getString("data");
									// The listener receives the total image count before any put
									// is issued.
									onUpListener.setMaxCnt(imgPaths.size());
									for (int i = 0; i < imgPaths.size(); i++) {
										File fl=new File(imgPaths.get(i));
										UploadOptions uo=new UploadOptions(null, null, false, new ProgressHandler(), new UpCancellationSignal() {
											@Override
											public boolean isCancelled() {
												return isCanceled;
											}
										});
										if(yuantu){
										uploadManager.put(imgPaths.get(i), imgKeys.get(i),
												token, new CompleteHandler(),uo);
										}else{
											// 非原图且大于512KB时先压缩再上传
											if(fl.length()>512*1024){
												uploadManager.put(BigImage.getCompress(imgPaths.get(i)), imgKeys.get(i),
														token,new CompleteHandler(),uo);
											}else{
												uploadManager.put(imgPaths.get(i), imgKeys.get(i),
														token, new CompleteHandler(),uo);
											}
										}

									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								onUpListener.onFailue();
								delayUtil.release();
							}

							@Override
							public void onStart() {
								super.onStart();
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
								onUpListener.onFinish();
							}
						});

		}else{
			// Without a connection no request is made, and the listener receives noNetWork,
			// onFailue and onFinish in that order, synchronously.
			onUpListener.noNetWork();
			onUpListener.onFailue();
			onUpListener.onFinish();
		}

	}

	/**
	 * 上传完成
	 */
	private class CompleteHandler implements UpCompletionHandler {
		@Override
		public void complete(String key, ResponseInfo info,
                             JSONObject response) {
			if (info.isOK()) {
				// indexOf turns the completed key back into its list position, and a key that is
				// not in imgKeys gives -1.
				int ix = imgKeys.indexOf(key);
				onUpListener.onLoading(ix);
			} else {
				int ix = imgKeys.indexOf(key);
				onUpListener.onFail(ix);
			}
		}
	};

	/**
	 * 上传进度
	 */
	private class ProgressHandler implements UpProgressHandler {
		@Override
		public void progress(String key, double percent) {
			int ix = imgKeys.indexOf(key);
			onUpListener.onPercent(ix, percent);
		}
	}

	public OnMultiUpImgHandler getOnUpListener() {
		return onUpListener;
	}

	public void setOnUpListener(OnMultiUpImgHandler onUpListener) {
		this.onUpListener = onUpListener;
	}
	public boolean isYuantu() {
		return yuantu;
	}
	public void setYuantu(boolean yuantu) {
		this.yuantu = yuantu;
	}
	public boolean isCanceled() {
		return isCanceled;
	}
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

}
