/* Stand-in for xUtils 2's BitmapUtils (not served): loads the image at a uri (http/https through
 * HttpURLConnection, file:// or a plain file path, other schemes through the ContentResolver) on a small
 * thread pool, decodes it at no more than the size needed (the screen size unless the config says), keeps
 * it in an in-memory LRU cache shared by all instances and, for http, in a disk cache directory, then on
 * the main thread sets it on the view (ImageView: setImageBitmap, other views: background) or, given a
 * BitmapLoadCallBack, hands it to that instead. When a view is asked for another image before an older
 * load ends, only the newest one is delivered. The afinal FinalBitmap stand-in loads through this class. */
package com.lidroid.xutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.dramerel.utils.MD5;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Offers only display; the xUtils BitmapUtils also has configuration setters, pauseTasks,
 * resumeTasks, cancelTasks and clearCache, none of which exist here.
 */
public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/** Keyed by uri and decode size; sized in KB, an eighth of the heap. */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount() / 1024);
		}
	};

	private final Context context;
	private final File diskCacheDir;
	/** The load each view waits for; touched on the main thread only. */
	private final Map<View, Object> pending = new WeakHashMap<View, Object>();

	public BitmapUtils(Context context) {
		this(context, null);
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.diskCacheDir = TextUtils.isEmpty(diskCachePath) ? new File(this.context.getCacheDir(), "xBitmapCache") : new File(diskCachePath);
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		final BitmapDisplayConfig config = displayConfig != null ? displayConfig : new BitmapDisplayConfig();
		final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultCallBack<T>();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int width = config.getMaxWidth() > 0 ? config.getMaxWidth() : dm.widthPixels;
		final int height = config.getMaxHeight() > 0 ? config.getMaxHeight() : dm.heightPixels;
		final String key = uri + "#" + width + "x" + height;

		pending.remove(container);
		if (TextUtils.isEmpty(uri)) {
			cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = MEMORY_CACHE.get(key);
		if (cached != null) {
			cb.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (config.getLoadingDrawable() != null) {
			setDrawable(container, config.getLoadingDrawable());
		}
		final Object request = new Object();
		pending.put(container, request);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final BitmapLoadFrom[] from = new BitmapLoadFrom[1];
				final Bitmap bitmap = load(uri, width, height, from);
				if (bitmap != null) {
					MEMORY_CACHE.put(key, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (pending.get(container) != request) {
							return;
						}
						pending.remove(container);
						if (bitmap == null) {
							cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
						} else {
							cb.onLoadCompleted(container, uri, bitmap, config, from[0]);
						}
					}
				});
			}
		});
	}

	/** Runs on a pool thread; null when the image can't be read or decoded. */
	private Bitmap load(String uri, int width, int height, BitmapLoadFrom[] from) {
		byte[] data;
		try {
			boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
			File cacheFile = remote ? new File(diskCacheDir, MD5.Md5(uri)) : null;
			from[0] = BitmapLoadFrom.URI;
			if (cacheFile != null && cacheFile.isFile()) {
				data = readAll(new FileInputStream(cacheFile));
				from[0] = BitmapLoadFrom.DISK_CACHE;
			} else if (remote) {
				data = download(uri);
				writeCache(cacheFile, data);
			} else if (uri.startsWith("/")) {
				data = readAll(new FileInputStream(uri));
			} else if (uri.startsWith("file://")) {
				data = readAll(new FileInputStream(Uri.parse(uri).getPath()));
			} else {
				InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
				if (in == null) {
					return null;
				}
				data = readAll(in);
			}
		} catch (Exception e) {
			return null;
		}
		return decode(data, width, height);
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int sample = 1;
		if (bounds.outWidth > 0 && bounds.outHeight > 0) {
			// Sampling doubles only while both halved sides stay at least the target, so the
			// bitmap is never smaller than asked. For example, a 4000x3000 image with a 1080x1920
			// target stays at sample 1, because 3000 / 2 = 1500 is below 1920. xUtils instead
			// treats the size as a maximum to shrink down to.
			while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static byte[] download(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static void writeCache(File file, byte[] data) {
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		File tmp = new File(dir, file.getName() + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			tmp.delete();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream s = in) {
			return s.readAllBytes();
		}
	}

	private static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	/** Used when display is given no callback: shows the bitmap, or the config's load-failed drawable. */
	private static class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
		@Override
		public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
			}
		}

		@Override
		public void onLoadFailed(T container, String uri, Drawable drawable) {
			if (drawable != null) {
				setDrawable(container, drawable);
			}
		}
	}
}
