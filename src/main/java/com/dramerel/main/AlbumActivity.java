package com.dramerel.main;

import android.app.Activity;
import android.os.Handler;

/**
 * 相册. The picker is the publish screens' (issues 6 and 7); this holds only what its callers call
 * (setmHandler) so that they compile until then.
 */
public class AlbumActivity extends Activity {

	private static Handler mHandler;

	public static void setmHandler(Handler handler) {
		mHandler = handler;
	}
}
