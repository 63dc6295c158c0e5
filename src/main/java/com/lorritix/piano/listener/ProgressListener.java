/*
 * Implemented by ProgressCallback, which replays the row's click with mobile data allowed.
 */
package com.lorritix.piano.listener;

import android.view.View;

import com.lorritix.piano.views.ProgressWheel;

import java.io.File;

/**
 * 用户同意用移动网络上传一行的录音 (ui.DownloadTask)
 */
public interface ProgressListener {
	void onConfirm(int position, View view, ProgressWheel wheel, File file);
}
