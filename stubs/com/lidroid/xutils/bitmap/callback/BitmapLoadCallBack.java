/* Stand-in for xUtils 2's bitmap module (not served): told on the main thread how a BitmapUtils.display ended. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Only the end events; xUtils' class also has onPreLoad, onLoadStarted and onLoading.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

	/** drawable is the config's load-failed drawable, or null. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
