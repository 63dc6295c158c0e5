/*
 * Builds the request signature. The TreeMap puts the parameters in name order, and each is written
 * as name=value& with null written as empty. The app key is then appended and the text hashed with
 * MD5. For example, b=2 and a=1 give "a=1&b=2&key=" followed by the key.
 */
package com.lorritix.piano.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名: MD5 over the parameters sorted by name (sign itself left out) and the app's key.
 */
public class SignUtil {
	private static final String APP_KEY = "clarinetstave-sign-key";

	public static String sign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(entry.getKey())) {
				text.append(entry.getKey()).append('=')
						.append(entry.getValue() == null ? "" : entry.getValue()).append('&');
			}
		}
		text.append("key=").append(APP_KEY);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			String md5 = new BigInteger(1, digest.digest(text.toString().getBytes("UTF-8"))).toString(16);
			// BigInteger drops leading zeros, so the hex string is left-padded back to 32
			// characters.
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
			return md5;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
