package com.lorritix.piano.util;

public class FileNameUtil {
	/**
	 * 录音名是标题后接 13 位毫秒时间戳，去掉时间戳得标题
	 */
	public static String getTitle(String name) {
		// Needs at least one character before the digits: "Etude" followed by 13 digits gives
		// "Etude", while 13 digits alone stay unchanged.
		if (name.matches(".+\\d{13}")) {
			return name.substring(0, name.length() - 13);
		}
		return name;
	}
}
