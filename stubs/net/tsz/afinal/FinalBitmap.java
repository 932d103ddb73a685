/* Stand-in for afinal's FinalBitmap (not served): shows the image at a url or file path on a view; the
 * loading (off the main thread, cached, decoded no larger than asked) is done by the xUtils BitmapUtils
 * stand-in. On failure the view gets the load-fail bitmap given to display, else the configured load-fail
 * image. */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class FinalBitmap {

	private final Context context;
	private BitmapUtils bitmapUtils;
	private int loadFailImage;

	private FinalBitmap(Context context) {
		this.context = context;
		this.bitmapUtils = new BitmapUtils(context);
	}

	public static FinalBitmap create(Context context) {
		// A new object each call; afinal's create returns one shared FinalBitmap.
		return new FinalBitmap(context);
	}

	public FinalBitmap configDiskCachePath(String path) {
		bitmapUtils = new BitmapUtils(context, path);
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadFailImage = resId;
		return this;
	}

	public void display(View imageView, String uri) {
		bitmapUtils.display(imageView, uri, newConfig(), null);
	}

	/** Decodes at no less than width x height (the image's own size if smaller). */
	public void display(View imageView, String uri, int imageWidth, int imageHeight) {
		BitmapDisplayConfig config = newConfig();
		config.setBitmapMaxSize(imageWidth, imageHeight);
		bitmapUtils.display(imageView, uri, config, null);
	}

	public void display(View imageView, String uri, Bitmap loadingBitmap, Bitmap laodfailBitmap) {
		BitmapDisplayConfig config = newConfig();
		if (loadingBitmap != null) {
			config.setLoadingDrawable(new BitmapDrawable(context.getResources(), loadingBitmap));
		}
		if (laodfailBitmap != null) {
			config.setLoadFailedDrawable(new BitmapDrawable(context.getResources(), laodfailBitmap));
		}
		bitmapUtils.display(imageView, uri, config, null);
	}

	private BitmapDisplayConfig newConfig() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		if (loadFailImage != 0) {
			config.setLoadFailedDrawable(context.getResources().getDrawable(loadFailImage, context.getTheme()));
		}
		return config;
	}
}
