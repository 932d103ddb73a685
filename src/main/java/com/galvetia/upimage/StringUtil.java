/*
 * Builds random strings of letters and digits with one Random shared by every call.
 */
package com.galvetia.upimage;

import java.util.Random;

public class StringUtil {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	/**
	 * 生成指定长度的随机字符串（字母和数字）
	 */
	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// CHARS has 26 + 26 + 10 = 62 characters, so nextInt(62) picks an index from 0 to 61
			// and any of them can come out.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
