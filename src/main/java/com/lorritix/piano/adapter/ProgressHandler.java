/*
 * Receives RecordUploader messages, each carrying the File as obj. Progress goes into that file's
 * UploadInfo in PianoApp.uploadInfos, looked up by name, while success and failure go into
 * PianoApp.uploadStates by path. Every message ends with a redraw of the adapter, so the rows read
 * the new values.
 */
package com.lorritix.piano.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.model.UploadInfo;
import com.lorritix.piano.request.UploadTask;

import java.io.File;

/**
 * RecordUploader 的进度和结果：记进 UploadInfo 和 PianoApp.uploadStates ("2" 传完)，再重画列表
 */
class ProgressHandler extends Handler {
	final RecordListAdapter adapter;

	ProgressHandler(RecordListAdapter adapter) {
		// Bound to the main looper, so the Toast and notifyDataSetChanged run on the UI thread
		// whatever thread sends the message.
		super(Looper.getMainLooper());
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		File file = (File) msg.obj;
		UploadInfo info = (UploadInfo) PianoApp.uploadInfos.get(adapter.getFileName(file.getPath()));
		if (msg.what == UploadTask.PROGRESS && info != null) {
			info.progress = msg.arg1;
		} else if (msg.what == UploadTask.SUCCESS) {
			PianoApp.uploadStates.put(file.getPath(), "2");
		} else if (msg.what == UploadTask.FAILURE) {
			PianoApp.uploadStates.put(file.getPath(), "0");
			Toast.makeText(adapter.context, "上传失败", Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
	}
}
