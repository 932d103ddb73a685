/* Stand-in for xUtils 2's LogUtils (not served): debug and info lines to android.util.Log. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	/**
	 * Fixed tag; xUtils' LogUtils builds it from the caller's class, method and line.
	 */
	private static final String TAG = "xUtils";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
