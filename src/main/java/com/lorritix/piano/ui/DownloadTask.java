/*
 * Asks the user in a dialog whether to upload one recording over mobile data. On approval it hands
 * the stored row position, views and file to ProgressListener.onConfirm; cancelling only closes
 * the dialog.
 */
package com.lorritix.piano.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lorritix.piano.listener.ProgressListener;
import com.lorritix.piano.views.ProgressWheel;

import java.io.File;

/**
 * 用移动网络、又没允许用移动网络上传时，先问用户；允许就告诉监听者上传这一个录音
 */
public class DownloadTask {
	private final Context context;
	private final int position;
	private final View view;
	private final ProgressWheel wheel;
	private final File file;
	private ProgressListener listener;

	public DownloadTask(Context context, int position, View view, ProgressWheel wheel, File file, int count) {
		this.context = context;
		this.position = position;
		this.view = view;
		this.wheel = wheel;
		this.file = file;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void start() {
		new AlertDialog.Builder(context).setMessage("当前是移动网络，允许用移动数据上传吗？")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is read at the tap, so setListener must have been called
						// before the user presses the allow button.
						listener.onConfirm(position, view, wheel, file);
					}
				}).setNegativeButton("取消", null).show();
	}
}
