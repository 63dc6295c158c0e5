/*
 * Click handler for a row's progress wheel that starts, resumes or cancels the upload of one
 * recording. On a connection that is not Wi-Fi, when the session setting for mobile use reads
 * "false", it hands the file to a DownloadTask instead. Otherwise it stops playback and checks
 * PianoApp.uploadStates, keyed by file path. A path marked "1" is cancelled: its state becomes
 * "0", its queue entries are removed and its UploadTask is cancelled. Any other row is started
 * according to element 3 of its saved upload info, or through adapter.uploadMedia when no info
 * exists.
 */
package com.lorritix.piano.adapter;

import android.view.View;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.app.RecordItem;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.request.UploadTask;
import com.lorritix.piano.ui.DownloadTask;
import com.lorritix.piano.util.NetworkUtil;
import com.lorritix.piano.views.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

class PlayClickListener implements View.OnClickListener {
	final RecordListAdapter adapter;
	final int position;
	final ProgressWheel wheel;
	final File file;
	private DownloadTask downloader;

	PlayClickListener(RecordListAdapter adapter, int position, ProgressWheel wheel, File file) {
		this.adapter = adapter;
		this.position = position;
		this.wheel = wheel;
		this.file = file;
	}

	@Override
	public void onClick(View view) {
		// All three conditions must hold to take the download path. If there is no connection, or
		// the connection is Wi-Fi, or the setting is anything but "false", the upload logic below
		// runs.
		if (NetworkUtil.isConnected(adapter.context) && !NetworkUtil.isWifi(adapter.context) && "false".equals(UserSession.getInstance().getAllowMobile())) {

			downloader = new DownloadTask(adapter.context, position, view, wheel, file, 1);
			downloader.setListener(adapter.progressListener);
			downloader.start();
		} else {
			((RecordItem) adapter.items.get(position)).setSelected(true);
			// Resetting the player clears the static playback flags so no row still shows as
			// playing.
			if (adapter.mediaPlayer != null) {
				adapter.mediaPlayer.reset();
				RecordListAdapter.playbackFinished = false;
				RecordListAdapter.playingPosition = -1;
			}
			// 0未上传状态，1正在上传状态
			if (PianoApp.uploadStates.containsKey(((RecordItem) adapter.items.get(position)).getPath())) {
				if (PianoApp.uploadStates.get(((RecordItem) adapter.items.get(position)).getPath()).equals("1")) {
					PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "0");
					// remove(k--) steps the index back after each removal so the element that
					// slides into slot k is checked too. For example, with queue [x, x] and name
					// x: at k=0 the first x is removed and k becomes -1, the loop raises k to 0,
					// and the second x is removed as well.
					for (int k = 0; k < PianoApp.uploadQueue.size(); k++) {
						if (PianoApp.uploadQueue.get(k).equals(((RecordItem) adapter.items.get(position)).name)) {
							PianoApp.uploadQueue.remove(k--);
						}
					}
					if (PianoApp.uploadTasks.get(((RecordItem) adapter.items.get(position)).name) != null) {
						// The wheel is reset and the task unregistered only when cancel() returns
						// true. If it returns false, the state is already "0" but the task stays
						// in PianoApp.uploadTasks.
						if (((UploadTask) PianoApp.uploadTasks.get(((RecordItem) adapter.items.get(position)).name)).cancel()) {
							wheel.setVisibility(View.INVISIBLE);
							wheel.setProgress(0);
							((ProgressWheel) view).setText("");
							wheel.setTextColor(adapter.context.getResources().getColor(R.color.unupbackgoround));
							PianoApp.uploadTasks.remove(((RecordItem) adapter.items.get(position)).name);
						}
					} else {
						// No task is registered under this name, so the state, the wheel and the
						// queue are cleared directly.
						PianoApp.uploadTasks.remove(((RecordItem) adapter.items.get(position)).name);
						PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "0");

						((ProgressWheel) view).setText("");
						wheel.setVisibility(View.INVISIBLE);
						wheel.setProgress(0);
						wheel.setTextColor(adapter.context.getResources().getColor(R.color.unupbackgoround));
						for (int k = 0; k < PianoApp.uploadQueue.size(); k++) {
							if (PianoApp.uploadQueue.get(k).equals(((RecordItem) adapter.items.get(position)).name)) {
								PianoApp.uploadQueue.remove(k--);
							}
						}
					}
				} else {
					((ProgressWheel) view).setText("");
					// Before starting, the texts are cleared and the wheel is switched to the
					// upload colour.
					wheel.setText("");
					wheel.setTextColor(adapter.context.getResources().getColor(R.color.upbackgoround));
					if (adapter.uploadInfoMap.get(((RecordItem) adapter.items.get(position)).name) != null) {
						ArrayList uploadInfo = (ArrayList) adapter.uploadInfoMap.get(((RecordItem) adapter.items.get(position)).name);
						// Types "0" and "1" are queued through saveUploadRecord. Types "2" and "3"
						// upload right away through uploadFile, with element 6 as the tag. Any
						// other value starts nothing, even though the wheel colour has already
						// changed.
						if (((String) uploadInfo.get(3)).equals("0")) {

							PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "1");
							adapter.saveUploadRecord(file, uploadInfo, "", "");
						} else if (((String) uploadInfo.get(3)).equals("1")) {

							PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "1");
							adapter.saveUploadRecord(file, uploadInfo, "", "");
						} else if (((String) uploadInfo.get(3)).equals("2")) {
							PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "1");
							adapter.uploadFile(adapter.context, file, file, 2, uploadInfo, wheel, position, (String) uploadInfo.get(6));
						} else if (((String) uploadInfo.get(3)).equals("3")) {
							PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "1");
							adapter.uploadFile(adapter.context, file, file, 3, uploadInfo, wheel, position, (String) uploadInfo.get(6));
						}
					} else {
						// The timestamp is in whole seconds since the epoch.
						long timeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
						String name = ((RecordItem) adapter.items.get(position)).name;
						String fileName = "";
						// Names longer than 13 characters lose their last 13 characters. For
						// example, "abcdefghijklmnop" (16 characters) becomes "abc".
						if (name.length() > 13) {
							fileName = name.substring(0, name.length() - 13);
						} else {
							fileName = name;
						}
						// An upload type of -1 is passed here, and no "1" state is recorded for
						// this path before uploadMedia runs.
						adapter.uploadMedia(UserSession.getInstance().getUid(), PianoApp.token, UserSession.getInstance().getAccountId(), file, RecordListAdapter.md5(file), fileName, wheel, position, -1, "" + timeStamp);
					}
				}
			} else {
				((ProgressWheel) view).setText("");
				wheel.setText("");
				wheel.setTextColor(adapter.context.getResources().getColor(R.color.upbackgoround));
				if (adapter.uploadInfoMap.get(((RecordItem) adapter.items.get(position)).name) != null) {
					ArrayList uploadInfo = (ArrayList) adapter.uploadInfoMap.get(((RecordItem) adapter.items.get(position)).name);
					if (((String) uploadInfo.get(3)).equals("0")) {

						PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "1");
						adapter.saveUploadRecord(file, uploadInfo, "", "");
					} else if (((String) uploadInfo.get(3)).equals("1")) {

						PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "1");
						adapter.saveUploadRecord(file, uploadInfo, "", "");
					} else if (((String) uploadInfo.get(3)).equals("2")) {
						PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "1");
						adapter.uploadFile(adapter.context, file, file, 2, uploadInfo, wheel, position, (String) uploadInfo.get(6));
					} else if (((String) uploadInfo.get(3)).equals("3")) {
						PianoApp.uploadStates.put(((RecordItem) adapter.items.get(position)).getPath(), "1");
						adapter.uploadFile(adapter.context, file, file, 3, uploadInfo, wheel, position, (String) uploadInfo.get(6));
					}
				} else {
					long timeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
					String name = ((RecordItem) adapter.items.get(position)).name;
					String fileName = "";
					if (name.length() > 13) {
						fileName = name.substring(0, name.length() - 13);
					} else {
						fileName = name;
					}
					adapter.uploadMedia(UserSession.getInstance().getUid(), PianoApp.token, UserSession.getInstance().getAccountId(), file, RecordListAdapter.md5(file), fileName, wheel, position, -1, "" + timeStamp);

				}
			}
		}
	}
}
