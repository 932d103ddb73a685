/*
 * Signs a string with an RSA private key using SHA1WithRSA and returns the signature as Base64
 * text, with every step inside one try block.
 */
package com.dramerel.utils;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	public static String sign(String content, String privateKey) {
		try {
			Log.e("ORDER", "开始签名："+content);
			// The key string must be Base64 of a PKCS#8 encoded private key, because other
			// encodings make generatePrivate throw.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);
			Log.e("ORDER", "获取加密："+content);
			java.security.Signature signature = java.security.Signature
					.getInstance(SIGN_ALGORITHMS);
			Log.e("ORDER", "获取加密1："+content);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			Log.e("ORDER", "加密啦："+content);
			byte[] signed = signature.sign();
		return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached only after an exception, so a null return means that decoding the key,
		// creating the signer or encoding the content failed.
		return null;
	}
}
