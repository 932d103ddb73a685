/* Stand-in for xUtils 2's bitmap module (not served): how BitmapUtils loads and shows one image
 * (largest size to decode at, drawables shown while loading and after a failure). */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * Takes width and height as ints where xUtils takes a BitmapSize, and has no animation or
 * Bitmap.Config.
 */
public class BitmapDisplayConfig {

	private int maxWidth;
	private int maxHeight;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	/** The bitmap is decoded at the smallest power-of-two reduction still at least this size; 0 means the screen size. */
	public void setBitmapMaxSize(int width, int height) {
		maxWidth = width;
		maxHeight = height;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
