/*
 * Stores Serializable objects as files in getFilesDir() and provides image cache directories, a
 * two-decimal formatter and a stream copier. Every stream is closed quietly in finally, and errors
 * become a false or null result.
 */
package com.dramerel.utils;

import android.content.Context;

import com.dramerel.main.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

/**
 * 本地缓存：把可序列化的对象存成getFilesDir()下的文件，以及拍照、图片缓存的目录。
 */
public class FileUtil {

	/**
	 * 序列化保存对象，文件名中的':'和'/'换成'_'。成功返回true。
	 */
	public static boolean save(Object obj, String name, Context ctx) {
		// Returns false on any failure, such as an object that cannot be serialized; a partly
		// written file may remain.
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(ctx.getFilesDir(), fileName(name))));
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 读取save保存的对象，没有或读不出时返回null。
	 */
	public static Object get(String name, Context ctx) {
		// Returns null both for a missing file and for one that cannot be deserialized, so callers
		// cannot tell the two apart.
		ObjectInputStream in = null;
		try {
			File f = new File(ctx.getFilesDir(), fileName(name));
			if (!f.isFile()) {
				return null;
			}
			in = new ObjectInputStream(new FileInputStream(f));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 拍照/裁剪图片的临时目录
	 */
	public static String getSaveFilePath() {
		return dir("temp");
	}

	/**
	 * 图片缓存目录
	 */
	public static String getSavePicPath() {
		return dir("pic");
	}

	/**
	 * 数字字符串保留两位小数（四舍五入），不是数字时原样返回。
	 */
	public static String formateRate(String rate) {
		try {
			// Rounds half up: "3.145" gives "3.15" and "2" gives "2.00"; "abc" comes back
			// unchanged and null returns null.
			return new BigDecimal(rate.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return rate;
		}
	}

	/**
	 * 把流里的内容存进文件（如相册返回的Uri），两者都关闭。
	 */
	public static void copy(InputStream in, File file) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			for (int count; (count = in.read(buffer)) > 0;)
				out.write(buffer, 0, count);
		} finally {
			close(out);
			close(in);
		}
	}

	private static String fileName(String name) {
		// Turns a key such as "a:b/c" into the single file name "a_b_c", so a slash never creates
		// a subdirectory.
		return name.replace(':', '_').replace('/', '_');
	}

	private static String dir(String sub) {
		Context ctx = App.getContext();
		// Falls back to internal cache when external storage is unavailable and
		// getExternalCacheDir returns null.
		File base = ctx.getExternalCacheDir();
		if (base == null) {
			base = ctx.getCacheDir();
		}
		File dir = new File(base, sub);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
