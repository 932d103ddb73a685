/*
 * Reads a whole file into memory and returns its bytes as one line of Base64 text with no line
 * breaks, or null when opening or reading fails.
 */
package com.galvetia.upimage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.util.Base64;

public class ImgToBase64 {

	/**
	 * 读取图片文件，返回它的Base64文本；读不到时返回null
	 */
	public static String getimage(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Copies in chunks until read returns -1; a 20000-byte file takes reads of 8192, 8192
			// and 3616 bytes.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
