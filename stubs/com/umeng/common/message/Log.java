/* Stand-in for Umeng's log helper (not served): forwards to android.util.Log. */
package com.umeng.common.message;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
