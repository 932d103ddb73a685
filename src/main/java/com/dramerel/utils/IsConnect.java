/*
 * Reports whether the active network exists and is connected. A missing ConnectivityManager or no
 * active network both give false.
 */
package com.dramerel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dramerel.main.App;

/**
 * 网络是否连接
 */
public class IsConnect {

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
