/*
 * Shows the RecordName, UploadDate and AccountName extras and the intent's data URI, one per line,
 * in a TextView built in code. A missing extra prints as "null".
 */
package com.lorritix.piano.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 视频录音详情：显示传来的录音
 */
public class VideoDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("RecordName") + "\n" + getIntent().getStringExtra("UploadDate")
				+ "\n" + getIntent().getStringExtra("AccountName") + "\n" + getIntent().getData());
		setContentView(text);
	}
}
