/*
 * On a long press of a recording row, asks the user to confirm. Only the delete button runs
 * DeleteResultCallback with the file path; cancel just closes the dialog.
 */
package com.lorritix.piano.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.File;

/**
 * 长按一行：确认后删除这条录音
 */
class LongClickListener implements View.OnLongClickListener {
	final RecordListAdapter adapter;
	final int position;
	final File file;

	LongClickListener(RecordListAdapter adapter, int position, File file) {
		this.adapter = adapter;
		this.position = position;
		this.file = file;
	}

	@Override
	public boolean onLongClick(View v) {
		new AlertDialog.Builder(adapter.context).setMessage("确定删除这条录音吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteResultCallback(LongClickListener.this).onDelete(file.getPath());
					}
				}).setNegativeButton("取消", null).show();
		// Returning true consumes the long press, so the row's ordinary click does not also fire.
		return true;
	}
}
