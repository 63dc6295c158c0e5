/*
 * Wraps one recording file and reads its path, date and size from the file on every call.
 */
package com.lorritix.piano.app;

import java.io.File;

/**
 * 录音列表的一项：录音文件夹里的一个文件
 */
public class RecordItem {
	// 文件名，不含扩展名
	public String name;
	private File file;
	private String icon;
	private boolean selected;

	public RecordItem(File file, String icon) {
		this.file = file;
		this.icon = icon;
		// Cuts the name at the last dot, so "take.2.m4a" gives "take.2". The file name must
		// contain a dot after its first character, or substring throws.
		name = file.getName().substring(0, file.getName().lastIndexOf('.'));
	}

	public String getPath() {
		return file.getPath();
	}

	public long getDate() {
		return file.lastModified();
	}

	// 文件字节数
	public long getLength() {
		return file.length();
	}

	// 封面图片地址，没有为 null
	public String getIcon() {
		return icon;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
