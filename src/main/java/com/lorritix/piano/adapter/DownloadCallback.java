/*
 * Handles upload messages for a newly recorded file. On success it first saves a RecordDao row
 * with the given title and upload type, and caches that row in the adapter's uploadInfoMap under
 * the recording's name. It then lets UploadCallback update the wheel and the upload state.
 */
package com.lorritix.piano.adapter;

import android.os.Message;

import com.lorritix.piano.data.RecordDao;
import com.lorritix.piano.request.UploadTask;
import com.lorritix.piano.views.ProgressWheel;

import java.io.File;

/**
 * 新录音的上传 (FileUploadTask)：同 UploadCallback，传完再把它的上传信息存进 RecordDao
 */
class DownloadCallback extends UploadCallback {
	final int uploadType;
	final String fileName;

	DownloadCallback(RecordListAdapter adapter, File file, ProgressWheel wheel, int uploadType, String fileName,
			int position) {
		super(adapter, adapter.context, file, wheel, uploadType, file, null);
		this.uploadType = uploadType;
		this.fileName = fileName;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == UploadTask.SUCCESS) {
			String name = adapter.getFileName(file.getPath());
			adapter.uploadInfoMap.put(name, new RecordDao(context).add(name, fileName, "", "" + uploadType, "", "", ""));
		}
		super.handleMessage(msg);
	}
}
