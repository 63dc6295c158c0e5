/*
 * Handles the result of deleting one record row. It reaches the adapter, the row position and the
 * recording file through the LongClickListener that created it. It removes the row and the file,
 * drops the database record when one is linked, and resets the shared playback state.
 */
package com.lorritix.piano.adapter;

import com.lorritix.piano.activity.MyRecordActivity;
import com.lorritix.piano.app.RecordItem;
import com.lorritix.piano.data.RecordDao;
import com.lorritix.piano.listener.DeleteCallback;

import java.util.ArrayList;

class DeleteResultCallback implements DeleteCallback {
	final LongClickListener listener;

	DeleteResultCallback(LongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDelete(String result) {
		if (listener.adapter.uploadInfoMap.get(((RecordItem) listener.adapter.items.get(listener.position)).name) != null) {
			ArrayList uploadInfo = (ArrayList) listener.adapter.uploadInfoMap.get(((RecordItem) listener.adapter.items.get(listener.position)).name);

			// Element 4 of the upload info holds the record id as a string. A value of -1 means
			// there is no database row to delete.
			if (Integer.parseInt((String) uploadInfo.get(4)) != -1) {
				RecordDao dao = new RecordDao(listener.adapter.context);
				dao.delete(Integer.parseInt((String) uploadInfo.get(4)));
			}
			listener.adapter.items.remove(listener.position);
			if (listener.file.exists()) {
				listener.file.delete();
				new MyRecordActivity();
			}
			listener.adapter.notifyDataSetChanged();
		} else {
			listener.adapter.items.remove(listener.position);
			if (listener.file.exists()) {
				listener.file.delete();
				new MyRecordActivity();
			}
			listener.adapter.notifyDataSetChanged();
		}
		// The shared player is reset so the removed row cannot keep playing. A playingPosition of
		// -1 marks that nothing is playing.
		if (listener.adapter.mediaPlayer != null) {
			listener.adapter.mediaPlayer.reset();
			RecordListAdapter.playbackFinished = false;
			RecordListAdapter.playingPosition = -1;
		}
	}
}
