/*
 * Handler on the main thread for one row's UploadTask. It draws progress on the row's
 * ProgressWheel and records the outcome in PianoApp.uploadStates, keyed by file path.
 * DownloadCallback extends it, so changes here affect both upload paths.
 */
package com.lorritix.piano.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.request.UploadTask;
import com.lorritix.piano.views.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

/**
 * 一行录音的上传 (UploadTask)：进度画在圆环上；传完 PianoApp.uploadStates 记 "2"，失败记 "0"
 */
class UploadCallback extends Handler {
	final RecordListAdapter adapter;
	final Context context;
	final File file;
	final ProgressWheel wheel;

	UploadCallback(RecordListAdapter adapter, Context context, File file, ProgressWheel wheel, int uploadType,
			File file2, ArrayList uploadInfo) {
		// The main looper makes sure the wheel and the Toast are touched only from the UI thread.
		super(Looper.getMainLooper());
		this.adapter = adapter;
		this.context = context;
		this.file = file;
		this.wheel = wheel;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == UploadTask.PROGRESS) {
			wheel.setVisibility(View.VISIBLE);
			wheel.setProgress(msg.arg1);
			// arg1 is shown as a percentage, so 42 gives the text "42%".
			wheel.setText(msg.arg1 + "%");
		} else if (msg.what == UploadTask.SUCCESS) {
			PianoApp.uploadStates.put(file.getPath(), "2");
			wheel.setProgress(100);
		} else {
			// Any message other than PROGRESS or SUCCESS counts as a failure: the wheel is
			// emptied, its text turns red and a Toast appears.
			PianoApp.uploadStates.put(file.getPath(), "0");
			wheel.setProgress(0);
			wheel.setText("");
			wheel.setTextColor(context.getResources().getColor(R.color.main_red));
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}
}
