/*
 * Uploads a file as the raw POST body, with the other fields in the query string, and reports
 * through a Handler. upload and subclasses fill a parameter map and call start, which runs send on
 * a new thread. send streams the file, posts PROGRESS after each chunk and ends with SUCCESS or
 * FAILURE. cancel may be called from any thread: the volatile flags stop the copy loop and make
 * deliver drop every message not yet handled.
 */
package com.lorritix.piano.request;

import android.os.Handler;
import android.os.Message;

import com.lorritix.piano.net.BaseRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传录音文件：文件作请求体，其余字段在查询串里。监听的 Handler 收到 PROGRESS (arg1 百分比)，
 * 然后 SUCCESS 或 FAILURE，obj 都是文件；取消后不再通知。
 */
public class UploadTask {
	public static final int PROGRESS = 0;
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	private Handler listener;
	private volatile boolean cancelled;
	private volatile boolean done;

	public void setListener(Handler listener) {
		this.listener = listener;
	}

	public void upload(String uid, String accountId, String token, int type, File file, String key, String tag,
			String isPublic, String description) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("accountid", accountId);
		params.put("token", token);
		params.put("type", "" + type);
		params.put("key", key);
		params.put("tag", tag);
		params.put("ispublic", isPublic);
		params.put("description", description);
		start("https://backend.example/v1/Upload/Video", params, file);
	}

	void start(final String url, final Map<String, String> params, final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(url, params, file);
			}
		}).start();
	}

	/** 在当前线程上传，传成功（后台答 state "0"）返回 true */
	public boolean send(String url, Map<String, String> params, File file) {
		// Adds the file's name to the caller's own map, so the map passed in is changed.
		params.put("name", file.getName());
		boolean ok = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BaseRequest.serverUrl(url) + "?"
					+ BaseRequest.encode(params)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Sends a fixed Content-Length so the body is streamed rather than buffered whole in
			// memory.
			conn.setFixedLengthStreamingMode((int) file.length());
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			long sent = 0;
			int len;
			while (!cancelled && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				// Integer percent of bytes sent; e.g., 8192 of 20000 bytes gives 40. An empty file
				// never enters the loop, so no division by zero occurs.
				deliver(listener.obtainMessage(PROGRESS, (int) (sent * 100 / file.length()), 0, file));
			}
			in.close();
			// A cancelled upload returns without a final message, so the listener sees neither
			// SUCCESS nor FAILURE for it.
			if (cancelled) {
				conn.disconnect();
				return false;
			}
			out.close();
			// Success needs both HTTP 200 and a state of "0" in the JSON body; a body that is not
			// JSON throws and counts as failure.
			ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK
					&& "0".equals(new JSONObject(BaseRequest.read(conn.getInputStream())).optString("state"));
			conn.disconnect();
		} catch (Exception e) {
			ok = false;
		}
		// Set before the final message, so cancel returns false once the outcome is known.
		done = true;
		deliver(listener.obtainMessage(ok ? SUCCESS : FAILURE, file));
		return ok;
	}

	/** 交给监听的 Handler；它的线程上先看是否已取消，取消后什么也不送 */
	private void deliver(final Message msg) {
		listener.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the listener's thread at delivery time, so messages already queued
				// when cancel is called are dropped too.
				if (!cancelled) {
					listener.dispatchMessage(msg);
				}
			}
		});
	}

	/** 还没传完就停下并返回 true；还没送到的进度也不再送 */
	public boolean cancel() {
		cancelled = true;
		return !done;
	}
}
