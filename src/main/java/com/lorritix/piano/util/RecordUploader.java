/*
 * Runs on its own thread and empties the shared upload queue one recording at a time. The
 * class-level lock makes a second uploader wait until the first has drained the queue.
 */
package com.lorritix.piano.util;

import android.os.Handler;

import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.model.UploadInfo;
import com.lorritix.piano.request.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 依次上传 PianoApp.uploadQueue 里排队的录音（信息在 PianoApp.uploadInfos），一次只一个线程在传；
 * 进度和结果发给 handler (UploadTask 的消息)。
 */
public class RecordUploader extends Thread {
	// 有排队待传的录音
	public static boolean pending;
	// 正在传的 UploadInfo
	public static UploadInfo current;
	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		synchronized (RecordUploader.class) {
			while (!PianoApp.uploadQueue.isEmpty()) {
				// Always takes the head: each pass removes its own name at the end, whether the
				// upload worked or not.
				String name = PianoApp.uploadQueue.get(0);
				UploadInfo info = (UploadInfo) PianoApp.uploadInfos.get(name);
				current = info;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", info.userId);
				params.put("accountid", info.accountId);
				params.put("token", info.token);
				params.put("title", info.title);
				params.put("tag", info.tag);
				params.put("description", info.description);
				params.put("remark", info.remark);
				params.put("key", info.key);
				params.put("category", info.category);
				params.put("time", info.time);
				params.put("recordid", "" + info.recordId);
				UploadTask task = new UploadTask();
				task.setListener(handler);
				// Registered so that other code can find the running task by name, for instance to
				// cancel it, while send blocks this thread.
				PianoApp.uploadTasks.put(name, task);
				info.setUploaded(task.send("https://backend.example/v1/Upload/Record", params, new File(info.filePath)));
				// A failed or cancelled upload drops its info; a successful one keeps it.
				if (!info.uploaded) {
					PianoApp.uploadInfos.remove(name);
				}
				PianoApp.uploadTasks.remove(name);
				PianoApp.uploadQueue.remove(name);
			}
			// Cleared only after the queue is empty.
			pending = false;
			current = null;
		}
	}
}
