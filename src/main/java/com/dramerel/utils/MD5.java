/*
 * Hashes UTF-8 text with MD5 into 64-bit… no, into 32 lowercase hex characters. The checked
 * exceptions that cannot occur for MD5 and UTF-8 are rethrown unchecked.
 */
package com.dramerel.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5，密码只存和传它的摘要
 */
public class MD5 {

	public static String Md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes the byte unsigned, so each byte gives exactly two digits, for
				// example -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
