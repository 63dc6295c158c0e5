/*
 * Posts form-encoded parameters over HTTP and returns the answer as JSON to a ResponseListener.
 * post encodes the map with encode and rewrites the URL through serverUrl. It then does the
 * network exchange on a new thread, reads the body with read and passes the outcome to deliver,
 * which runs the listener on the main thread.
 */
package com.lorritix.piano.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a form POST on a worker thread and hands the JSON answer to the listener on the main
 * thread.
 */
public class BaseRequest {
	private ResponseListener responseListener;

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	/**
	 * The system property piano.server (e.g. http://127.0.0.1:8780) replaces a backend URL's
	 * scheme and host; unset, the URL stays as written.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("piano.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		// Finds the first slash after the host, so the path and query are kept and only the scheme
		// and host are swapped; a URL with no path yields the server value alone.
		int slash = url.indexOf('/', url.indexOf("://") + 3);
		return server + (slash == -1 ? "" : url.substring(slash));
	}

	public static String encode(Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Pairs are joined with & in the map's iteration order, and a null value is sent as an
			// empty one.
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return body.toString();
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// The whole body is collected before decoding, so a multi-byte UTF-8 character split
		// across two reads still decodes correctly. The stream is closed here.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public void post(final String url, final Map<String, String> params, final Object tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				JSONObject json = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(encode(params).getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					// Only a 200 answer is parsed; any other status leaves json null and is
					// reported with that status.
					if (status == HttpURLConnection.HTTP_OK) {
						json = new JSONObject(read(conn.getInputStream()));
					}
					conn.disconnect();
				} catch (IOException e) {
					// Any I/O failure, including a connect or read timeout, reports status -1.
					status = -1;
				} catch (JSONException e) {
					// A body that is not JSON keeps the real status, so onFailure can receive 200.
					json = null;
				}
				deliver(tag, status, json);
			}
		}).start();
	}

	private void deliver(final Object tag, final int status, final JSONObject json) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the result arrives, not when post was called, so a
				// listener set or cleared in between is the one that counts.
				if (responseListener == null) {
					return;
				}
				if (json != null) {
					responseListener.onResponse(tag, json);
				} else {
					responseListener.onFailure(tag, status);
				}
			}
		});
	}
}
