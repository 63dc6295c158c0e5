/*
 * Stand-in for the maker's native library PianoNatives, which is not to be had. It decrypts the
 * score files with DESede/CBC/PKCS5Padding in Java. The key (24 characters) and IV (8 characters)
 * come from the system properties pianonatives.key and pianonatives.iv, with the defaults below.
 * ScoreEncryptor beside it encrypts score files for it.
 */
package com.lorritix.pianostave.natives;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PianoNatives {
	public static String Key;
	public static String Iv;

	public static String getKey() {
		return System.getProperty("pianonatives.key", "lorritix-clarinet-stave!");
	}

	public static String getIv() {
		return System.getProperty("pianonatives.iv", "stave-iv");
	}

	public static byte[] des3DecodeCBC(byte[] key, byte[] iv, byte[] data)
			throws Exception {
		return des3(Cipher.DECRYPT_MODE, key, iv, data);
	}

	static byte[] des3(int mode, byte[] key, byte[] iv, byte[] data)
			throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DESede"),
				new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
