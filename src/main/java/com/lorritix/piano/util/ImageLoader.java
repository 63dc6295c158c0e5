/*
 * Loads images for views and caches them in two layers. displayImage answers from the static
 * memory map shared by all loaders. Otherwise it shows the default image and starts a thread that
 * calls getBitmap, then posts the result to the main thread. getBitmap checks memory first, then a
 * file in the cache folder named from the URL's hash, and downloads only when that file is
 * missing.
 */
package com.lorritix.piano.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lorritix.piano.net.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an image URL on a worker thread into an ImageView, showing the default image until then
 * or on failure; what it loaded stays in memory and in the app's cache folder.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> memory = new HashMap<String, Bitmap>();
	private final File cacheDir;
	private int defaultImage;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	public void displayImage(final String url, final ImageView imageView) {
		// only the last URL asked for this view may land in it
		imageView.setTag(url);
		Bitmap bitmap = url == null ? null : memory.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultImage != 0) {
			imageView.setImageResource(defaultImage);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The tag check drops a result for a view that has since been given
						// another URL, as happens when list rows are reused.
						if (loaded != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The image from memory, the cache folder or the network, in that order; null on failure.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memory.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// The file name is the URL's hashCode in hex, so the same URL always maps to the same
		// cache file.
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(BaseRequest.serverUrl(url)).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// A non-200 answer returns null without creating a cache file, so the next call
				// tries the network again.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			bitmap = BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// Removes a partly written file so that a failed download is not later read as a
			// cached image.
			file.delete();
			return null;
		}
		// A file that does not decode returns null and is kept out of memory.
		if (bitmap != null) {
			memory.put(url, bitmap);
		}
		return bitmap;
	}
}
