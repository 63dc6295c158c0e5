/*
 * Lists the recordings in the app's files/records folder and hands them to a RecordListAdapter.
 * The adapter also gets one shared MediaPlayer, the saved upload rows from RecordDao and the
 * network state, which is read only once, here. The player is created in onCreate and released in
 * onDestroy, so rows must not touch it after the activity ends.
 */
package com.lorritix.piano.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.adapter.RecordListAdapter;
import com.lorritix.piano.app.RecordItem;
import com.lorritix.piano.data.RecordDao;
import com.lorritix.piano.ui.LoadingDialog;
import com.lorritix.piano.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 我的录音：列出录音文件夹 (files/records) 里的录音，新的在前
 */
public class MyRecordActivity extends Activity {
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrecord);
		ListView listView = (ListView) findViewById(R.id.listView);
		ArrayList items = new ArrayList();
		// listFiles gives null when the folder is missing or cannot be read, and the list then
		// stays empty.
		File[] files = new File(getFilesDir(), "records").listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Comparing b to a puts later modification times first.
					return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
				}
			});
			for (File file : files) {
				// RecordItem cuts the name at the last dot, so the dot must come after the first
				// character: "a.mp3" passes, while ".nomedia" and "notes" are skipped.
				if (file.isFile() && file.getName().lastIndexOf('.') > 0) {
					items.add(new RecordItem(file, null));
				}
			}
		}
		mediaPlayer = new MediaPlayer();
		listView.setAdapter(new RecordListAdapter(this, listView, items, mediaPlayer, new LoadingDialog(),
				new RecordDao(this).findAll(), NetworkUtil.isConnected(this), new Handler()));
	}

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}
}
