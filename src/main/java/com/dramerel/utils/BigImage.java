/*
 * Helpers for large images: one shrinks a picture file to a JPEG of about 512 KB for upload, and
 * one decodes a raw resource with fewer bytes per pixel.
 */
package com.dramerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 大图处理：压缩后上传，低内存读取资源图片。
 */
public class BigImage {

	/** 压缩后的最大字节数 */
	private static final int MAX_BYTES = 512 * 1024;
	/** 解码时长边的上限（像素） */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片压缩成不超过约512KB的JPEG，存到图片缓存目录，返回新文件路径；做不到时返回原路径。
	 */
	public static String getCompress(String path) {
		// The first decode reads only the dimensions. The sample size then doubles until the long
		// side fits: 4000×3000 gives 4000, 2000 and 1000, so sample is 4.
		Bitmap bm = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			bm = BitmapFactory.decodeFile(path, opts);
			// An unreadable file reaches this point with sample 1 and a null bitmap, and the
			// original path is returned.
			if (bm == null) {
				return path;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int quality = 90;
			bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			// Quality steps 90, 80, … down to 10; at 10 the loop stops even if the output is still
			// over MAX_BYTES.
			while (bos.size() > MAX_BYTES && quality > 10) {
				quality -= 10;
				bos.reset();
				bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			}
			// Using the path hash plus the current time makes every call write a new file instead
			// of overwriting an earlier result.
			File out = new File(FileUtil.getSavePicPath(), "compress_" + Integer.toHexString(path.hashCode()) + "_"
					+ System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			try {
				bos.writeTo(fos);
			} finally {
				fos.close();
			}
			return out.getAbsolutePath();
		} catch (Exception e) {
			return path;
		} finally {
			// Recycled on every exit, including early returns and exceptions, since the bytes are
			// already in bos.
			if (bm != null) {
				bm.recycle();
			}
		}
	}

	/**
	 * 以RGB_565读取资源图片，省内存。
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
