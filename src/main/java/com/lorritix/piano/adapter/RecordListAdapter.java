/*
 * List adapter for the user's recordings, plus the upload helpers that its row listeners call back
 * into. getView builds each row from a RecordItem: title, date, duration, a type badge, the saved
 * upload progress and the wheel colour. It also attaches the play/upload, open and long-click
 * listeners. The static playbackFinished and playingPosition fields are shared with those
 * listeners, which reset them whenever the player is reset. saveUploadRecord queues work for a
 * RecordUploader, uploadFile runs an UploadTask registered in PianoApp.uploadTasks, and
 * uploadMedia runs a FileUploadTask.
 */
package com.lorritix.piano.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.app.RecordItem;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.listener.ProgressListener;
import com.lorritix.piano.model.UploadInfo;
import com.lorritix.piano.request.FileUploadTask;
import com.lorritix.piano.request.UploadTask;
import com.lorritix.piano.ui.LoadingDialog;
import com.lorritix.piano.util.DateFormatter;
import com.lorritix.piano.util.FileNameUtil;
import com.lorritix.piano.util.ImageLoader;
import com.lorritix.piano.util.RecordUploader;
import com.lorritix.piano.views.ProgressWheel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {
	/**
	 * The RecordItem rows, indexed by list position. Listeners remove entries from this list
	 * directly.
	 */
	List items;
	Context context;
	/**
	 * These statics are shared by all adapter instances and by the listeners.
	 */
	public static boolean playbackFinished = false;
	public static int playingPosition = -1;
	MediaPlayer mediaPlayer;
	ImageView startButton;
	ImageView playButton;
	private RecordUploader uploader;
	ListView listView;
	Boolean uploadEnabled;
	/**
	 * Maps a record name to an ArrayList of strings. Index 1 is the title, 2 the category, 3 the
	 * upload type, 4 the record id, 5 the duration text, 6 the tag and 7 the remark.
	 */
	HashMap uploadInfoMap;
	Handler callbackHandler;
	private ImageLoader imageLoader;
	/**
	 * progressListener goes to DownloadTask, and handler goes to each RecordUploader.
	 */
	ProgressListener progressListener = new ProgressCallback(this);
	Handler handler = new ProgressHandler(this);

	/**
	 * A RecordUploader is started as soon as the adapter is built, reporting to this adapter's
	 * handler.
	 */
	public RecordListAdapter(Context context, ListView listView, List items,
			MediaPlayer mediaPlayer, LoadingDialog loadingDialog,
			HashMap uploadInfoMap, Boolean uploadEnabled, Handler handler) {
		this.context = context;
		this.items = items;
		this.mediaPlayer = mediaPlayer;
		this.listView = listView;
		this.uploadInfoMap = uploadInfoMap;
		this.callbackHandler = handler;
		this.uploadEnabled = uploadEnabled;
		uploader = new RecordUploader();
		uploader.setHandler(this.handler);
		uploader.start();
		imageLoader = new ImageLoader(context);
		imageLoader.setDefaultImage(R.drawable.uploadmedia_bg);
	}

	/**
	 * The file is read in 1024-byte blocks into an MD5 digest and the result is returned as
	 * lowercase hex. It returns null if the path is not a regular file or if reading fails.
	 */
	public static String md5(File file) {
		if (file.isFile()) {
			MessageDigest digest = null;
			FileInputStream in;
			byte buffer[] = new byte[1024];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Signum 1 keeps the value non-negative. BigInteger drops leading zero digits, so a
			// digest whose first byte is 0x0f prints as 31 characters, and the loop below prepends
			// one "0".
			BigInteger bigInt = new BigInteger(1, digest.digest());
			String md5 = bigInt.toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
			return md5;
		}
		return null;
	}

	/**
	 * The task is stored under the file name before upload starts, so PlayClickListener can find
	 * it and cancel it. Any exception thrown by upload is caught and nothing further happens.
	 */
	final void uploadFile(Context context, File recordFile, File recordFile2,
			int uploadType, ArrayList uploadInfo, ProgressWheel cell,
			int position, String tag) {
		UploadTask uploadTask = new UploadTask();
		PianoApp.uploadTasks.put(getFileName(recordFile.getPath()), uploadTask);
		uploadTask.setListener(new UploadCallback(this, context,
				recordFile, cell, uploadType, recordFile2, uploadInfo));
		try {
			String media = getFileName(recordFile.getPath());
			String key = "";
			// The key drops the last 13 characters of names longer than 13, in the same way
			// PlayClickListener trims names for new uploads.
			if (media.length() > 13) {
				key = media.substring(0, media.length() - 13);
			} else {
				key = media;
			}
			uploadTask.upload(UserSession.getInstance().getUid(), UserSession.getInstance().getAccountId(),
					PianoApp.token, 2,
					recordFile, key, tag, "1", "");
		} catch (Exception e) {

		}

	}

	/**
	 * Builds an UploadInfo from the upload info list and the session. It stores the UploadInfo in
	 * PianoApp.uploadInfos and appends the file name to PianoApp.uploadQueue.
	 */
	final void saveUploadRecord(File recordFile, ArrayList uploadInfo,
			String tag, String timeStamp) {
		UploadInfo info = new UploadInfo();
		info.setUserId(UserSession.getInstance().getUid());
		info.setAccountId(UserSession.getInstance().getAccountId());
		info.setTitle((String) uploadInfo.get(1));
		info.setTag("" + uploadInfo.get(6));
		info.setFilePath(recordFile.getPath());
		info.setDescription(tag);
		info.setRemark("" + uploadInfo.get(7));
		info.setToken(PianoApp.token);
		info.setUploaded(false);
		String name = getFileName(recordFile.getPath());
		if (name.length() > 13
				&& (((String) uploadInfo.get(3)).equals("1") || ((String) uploadInfo
						.get(3)).equals("2"))
				&& (timeStamp.equals(Integer.valueOf(1)) || timeStamp
						.equals(Integer.valueOf(2)))) {
			name = name.substring(0, name.length() - 13);
		}
		info.setKey(name);
		info.setCategory((String) uploadInfo.get(2));
		info.setTime(timeStamp);
		info.setRecordId(Integer.parseInt((String) uploadInfo.get(4)));
		PianoApp.uploadInfos.put(getFileName(recordFile.getPath()), info);
		PianoApp.uploadQueue.add(getFileName(recordFile.getPath()));

		// Each call sets the pending flag and starts a fresh RecordUploader, replacing the
		// reference to the previous one.
		RecordUploader.pending = true;
		uploader = new RecordUploader();
		uploader.setHandler(handler);
		uploader.start();
	}

	/**
	 * timeStamp is passed through as the last upload argument. When it is null or empty, the
	 * current time in seconds is used instead.
	 */
	final void uploadMedia(String uid, String token, String accountId,
			File recordFile, String md5, String fileName, ProgressWheel cell,
			int position, int uploadType, String timeStamp) {
		String totalSize;
		if (timeStamp != null && !timeStamp.equals("")) {
			totalSize = timeStamp;
		} else {
			totalSize = "" + Calendar.getInstance().getTimeInMillis() / 1000;
		}
		FileUploadTask fileUploadTask = new FileUploadTask();
		// Progress and completion for this upload are reported through a DownloadCallback bound to
		// this row's wheel and position.
		fileUploadTask.setListener(new DownloadCallback(this,
				recordFile, cell, uploadType, fileName, position));
		try {
			fileUploadTask.upload(uid, token, accountId, recordFile, md5, fileName,
					totalSize);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text between the last "/" and the last ".", so "/sdcard/rec/take1.mp4" gives
	 * "take1". It returns null when either character is missing.
	 */
	public String getFileName(String pathandname) {

		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Whatever convertView holds, a fresh row is inflated on every call, so no state carries over
	 * from a recycled view.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View child = convertView;
		if (child == null) {
			new RecordStub();
		}
		child = LayoutInflater.from(context).inflate(
				R.layout.myrecord_listview_item, null);
		ImageView imageView = (ImageView) child.findViewById(R.id.imageView1);
		TextView title = (TextView) child.findViewById(R.id.title);
		TextView time = (TextView) child.findViewById(R.id.time);
		TextView delayTime = (TextView) child.findViewById(R.id.timelong);
		ProgressWheel wheel = (ProgressWheel) child
				.findViewById(R.id.updata_teacher);
		final ImageView iconView = (ImageView) child.findViewById(R.id.icon);
		// The icon is loaded only when the item has one. Otherwise the view keeps the layout's
		// image.
		if (((RecordItem) items.get(position)).getIcon() != null) {
			imageLoader.displayImage(((RecordItem) items.get(position)).getIcon(), iconView);
		}
		final File file = new File(((RecordItem) items.get(position)).getPath());
		time.setText("" + DateFormatter.format(((RecordItem) items.get(position))
				.getDate()));
		title.setText(FileNameUtil
				.getTitle(((RecordItem) items.get(position)).name));
		// The type badge uses element 3: "0" and "1" get the music background, "2" and "3" the
		// video background. Any other value leaves the badge as inflated.
		if (uploadInfoMap.get(((RecordItem) items.get(position)).name) != null) {
			ArrayList uploadInfo = (ArrayList) uploadInfoMap
					.get(((RecordItem) items.get(position)).name);
			if (((String) uploadInfo.get(3)).equals("0")
					|| ((String) uploadInfo.get(3)).equals("1")) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.upload_musicbg);
			} else if (((String) uploadInfo.get(3)).equals("2")
					|| ((String) uploadInfo.get(3)).equals("3")) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.upload_videobg);
			}
		}

		// Saved progress is restored so a row redrawn in the middle of an upload shows how far the
		// upload has got.
		if (PianoApp.uploadInfos != null && PianoApp.uploadInfos.size() > 0
				&& PianoApp.uploadInfos.get(((RecordItem) items.get(position)).name) != null) {

			wheel.setProgress(((UploadInfo) PianoApp.uploadInfos
					.get(((RecordItem) items.get(position)).name)).getProgress());
		}

		if (uploadInfoMap.get(((RecordItem) items.get(position)).name) != null) {
			ArrayList uploadInfo = (ArrayList) uploadInfoMap
					.get(((RecordItem) items.get(position)).name);
			// Element 5 is read only when the list has at least 6 entries. With fewer entries the
			// duration text stays empty.
			if (uploadInfo.size() >= 6) {

				if (uploadInfo.get(5) != null
						&& !((String) uploadInfo.get(5)).equals("")) {

					delayTime.setText("" + uploadInfo.get(5));
				} else {
					long length = ((RecordItem) items.get(position)).getLength();

					// The cast applies to length before the divisions. For example, length 140000
					// gives 140000/14 = 10000, times 10 = 100000, divided by 1000 = 100 seconds,
					// so num1 is 40, num2 is 1 and num3 is 0, shown as "00:01:40".
					int num1 = (int) length / 14 * 10 / 1000 % 60;
					int num2 = (int) length / 14 * 10 / 1000 / 60 % 60;
					int num3 = (int) length / 14 * 10 / 1000 / 3600;
					delayTime
							.setText("" + (num3 < 10 ? "0" + num3 : "" + num3)
									+ ":"
									+ (num2 < 10 ? "0" + num2 : "" + num2)
									+ ":"
									+ (num1 < 10 ? "0" + num1 : "" + num1));

				}
			}
		} else {
			// Records without upload info always show the duration computed from their length.
			long length = ((RecordItem) items.get(position)).getLength();

			int num1 = (int) length / 14 * 10 / 1000 % 60;
			int num2 = (int) length / 14 * 10 / 1000 / 60 % 60;
			int num3 = (int) length / 14 * 10 / 1000 / 3600;
			delayTime.setText("" + (num3 < 10 ? "0" + num3 : "" + num3) + ":"
					+ (num2 < 10 ? "0" + num2 : "" + num2) + ":"
					+ (num1 < 10 ? "0" + num1 : "" + num1));

		}
		// The wheel turns gray and visible only while an upload is current and this path is marked
		// "1". Every other case gets the red colour.
		if (RecordUploader.current != null) {

			if (PianoApp.uploadStates
					.containsKey(((RecordItem) items.get(position)).getPath())) {
				if (PianoApp.uploadStates.get(((RecordItem) items.get(position)).getPath())
						.equals("1")) {
					wheel.setText("");
					wheel.setTextColor(context.getResources().getColor(
							R.color.thin_gray2));
					wheel.setVisibility(View.VISIBLE);
				} else {
					wheel.setText("");
					wheel.setTextColor(context.getResources().getColor(
							R.color.main_red));
				}
			} else {
				wheel.setText("");
				wheel.setTextColor(context.getResources().getColor(
						R.color.main_red));
			}
		} else {
			wheel.setText("");
			wheel.setTextColor(context.getResources().getColor(
					R.color.main_red));
		}

		// Each row gets new listeners bound to its position and file. The completion listener on
		// the shared player is replaced on every getView call.
		wheel.setOnClickListener(new PlayClickListener(
				this, position, wheel, file));
		this.mediaPlayer
				.setOnCompletionListener(new PlaybackCompletionListener(
						this));
		child.setOnClickListener(new RecordClickListener(
				this, position));
		child.setOnLongClickListener(new LongClickListener(
				this, position, file));
		return child;
	}

}
