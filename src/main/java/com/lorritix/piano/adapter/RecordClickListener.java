/*
 * Opens a detail screen when a record row is tapped. The tap is ignored while the recording's path
 * is marked "1" in PianoApp.uploadStates. Upload info of type "2" or "3" opens VideoDetailActivity
 * with the account name. Any other type, or missing info, opens SysytemTeacherActivity with isLoad
 * set to "false". Every intent carries the path as its data URI, the title taken from the record
 * name, and the date as a string.
 */
package com.lorritix.piano.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorritix.piano.activity.VideoDetailActivity;
import com.lorritix.piano.activity.comment.SysytemTeacherActivity;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.app.RecordItem;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.util.FileNameUtil;

import java.util.ArrayList;

class RecordClickListener implements View.OnClickListener {
	final RecordListAdapter adapter;
	final int position;

	RecordClickListener(RecordListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// This is null when the record has no saved upload info; that case is handled further
		// down.
		ArrayList uploadInfo = (ArrayList) adapter.uploadInfoMap.get(((RecordItem) adapter.items.get(position)).name);
		
		// 判断当前点击是否为正在上传文件
		if (PianoApp.uploadStates.containsKey(((RecordItem) adapter.items.get(position)).getPath())) {
			// A row that is currently uploading does not respond to taps.
			if (PianoApp.uploadStates.get(((RecordItem) adapter.items.get(position)).getPath()).equals("1")) {
				return;
			}
		}

		if (uploadInfo != null) {
			// Element 3 holds the upload type.
			if(((String) uploadInfo.get(3)).equals("2")|| ((String) uploadInfo.get(3)).equals("3"))
			{
				Intent intent = new Intent(adapter.context,VideoDetailActivity.class);
				intent.setData(Uri.parse(((RecordItem) adapter.items.get(position)).getPath()));
				intent.putExtra("RecordName", FileNameUtil.getTitle(((RecordItem) adapter.items.get(position)).name));
				intent.putExtra("UploadDate", "" + ((RecordItem) adapter.items.get(position)).getDate());
				intent.putExtra("AccountName", UserSession.getInstance().getAccountName());
				adapter.context.startActivity(intent);
			}else
			{
				// Types other than "2" and "3", such as "0" and "1", open the teacher screen
				// instead of the video detail screen.
				Intent intent = new Intent(adapter.context,
						SysytemTeacherActivity.class);
				intent.setData(Uri.parse(((RecordItem) adapter.items
						.get(position)).getPath()));
				intent.putExtra("isLoad", "false");
				intent.putExtra("UploadDate",
						((RecordItem) adapter.items.get(position)).getDate() + "");
				intent.putExtra("RecordName",
						FileNameUtil.getTitle(((RecordItem) adapter.items.get(position)).name));
				adapter.context.startActivity(intent);
	
			}
		} else {
			// With no upload info, the record opens the same teacher screen as the non-video
			// types.
			Intent intent = new Intent(adapter.context,
					SysytemTeacherActivity.class);
			intent.setData(Uri.parse(((RecordItem) adapter.items.get(position))
					.getPath()));
			intent.putExtra("isLoad", "false");
			intent.putExtra("UploadDate", ((RecordItem) adapter.items
					.get(position)).getDate() + "");
			intent.putExtra("RecordName",
					FileNameUtil.getTitle(((RecordItem) adapter.items.get(position)).name));
			adapter.context.startActivity(intent);
		}
	}
}
