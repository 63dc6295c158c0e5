package com.lorritix.piano.adapter;

import android.view.View;

import com.lorritix.piano.listener.ProgressListener;
import com.lorritix.piano.views.ProgressWheel;

import java.io.File;

/**
 * 用户允许用移动网络后，照常点这一行的圆环
 */
class ProgressCallback implements ProgressListener {
	final RecordListAdapter adapter;

	ProgressCallback(RecordListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onConfirm(int position, View view, ProgressWheel wheel, File file) {
		new PlayClickListener(adapter, position, wheel, file).onClick(view);
	}
}
