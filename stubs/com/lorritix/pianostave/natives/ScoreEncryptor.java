/*
 * Stand-in tool for the maker's score encryption: encrypts score files (MusicXML, page PNGs) so
 * that the PianoNatives stand-in decrypts them, with the same key and IV settings.
 * Run: java -cp target/classes com.lorritix.pianostave.natives.ScoreEncryptor IN OUT [IN OUT ...]
 */
package com.lorritix.pianostave.natives;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;

public class ScoreEncryptor {

	public static byte[] encrypt(byte[] data) throws Exception {
		return PianoNatives.des3(Cipher.ENCRYPT_MODE, PianoNatives.getKey()
				.getBytes(), PianoNatives.getIv().getBytes(), data);
	}

	public static void main(String[] args) throws Exception {
		for (int i = 0; i + 1 < args.length; i += 2) {
			RandomAccessFile in = new RandomAccessFile(new File(args[i]), "r");
			byte[] data = new byte[(int) in.length()];
			in.readFully(data);
			in.close();
			FileOutputStream out = new FileOutputStream(args[i + 1]);
			out.write(encrypt(data));
			out.close();
		}
	}
}
