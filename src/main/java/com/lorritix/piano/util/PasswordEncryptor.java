/*
 * Encrypts and decrypts passwords with the fixed key and IV below; the two methods are inverses,
 * so decrypt(encrypt(p)) returns p.
 */
package com.lorritix.piano.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passwords travel DESede/CBC encrypted with the app's password key, in Base64.
 */
public class PasswordEncryptor {
	/**
	 * DESede takes a 24-byte key, and CBC here needs an 8-byte IV, which is the cipher's block
	 * size.
	 */
	private static final byte[] KEY = "clarinetstave-pwd-key-24".getBytes();
	private static final byte[] IV = "stave-iv".getBytes();

	private static Cipher cipher(int mode) throws Exception {
		// Builds a new Cipher per call, since one instance holds state and is not thread-safe.
		// Malformed Base64 or bad padding makes decrypt throw.
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
		return cipher;
	}

	public static String encrypt(String password) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(password.getBytes("UTF-8")));
	}

	public static String decrypt(String encrypted) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted)), "UTF-8");
	}
}
