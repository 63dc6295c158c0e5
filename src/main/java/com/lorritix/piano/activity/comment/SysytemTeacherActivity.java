/*
 * Shows the RecordName and UploadDate extras and the intent's data URI, one per line, in a
 * TextView built in code. A missing value prints as "null".
 */
package com.lorritix.piano.activity.comment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 录音点评：显示传来的录音
 */
public class SysytemTeacherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("RecordName") + "\n" + getIntent().getStringExtra("UploadDate")
				+ "\n" + getIntent().getData());
		setContentView(text);
	}
}
