/*
 * Robolectric tests of the recordings list screen. setUp writes two recording files into the app's
 * records folder, stores upload info for one of them in RecordDao and starts MyRecordActivity. The
 * tests then read the list rows, click one recording of each kind and confirm a delete.
 */
package com.lorritix.piano.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.activity.MyRecordActivity;
import com.lorritix.piano.activity.VideoDetailActivity;
import com.lorritix.piano.activity.comment.SysytemTeacherActivity;
import com.lorritix.piano.data.RecordDao;
import com.lorritix.piano.util.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyRecordScreenTest {
	private Context app;
	private File etude, scale;
	private MyRecordActivity activity;
	private ListView list;

	static File record(Context app, String name, int size, long time) throws Exception {
		File dir = new File(app.getFilesDir(), "records");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		// The modified time set here is what the list shows as the date and, for the video, what
		// is passed as UploadDate.
		file.setLastModified(time);
		return file;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// 14000 bytes play 10 s; Scale has upload info with its own duration
		etude = record(app, "Etude1450000000000.mid", 14000, 1450000200000L);
		scale = record(app, "Scale1450000000001.mp4", 100, 1450000100000L);
		new RecordDao(app).add("Scale1450000000001", "Scale", "c", "2", "00:01:05", "t", "r");
		activity = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
		// Runs the work posted to the main thread during setup, so the list rows exist before the
		// tests read them.
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) activity.findViewById(R.id.listView);
	}

	private String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listsEachRecordingWithTitleDateAndLength() {
		// Etude, the more recently modified file, is expected in row 0. Only Scale has stored
		// upload info, so only its row shows imageView1.
		assertEquals(2, list.getChildCount());
		assertEquals("Etude", text(0, R.id.title));
		assertEquals(DateFormatter.format(etude.lastModified()), text(0, R.id.time));
		assertEquals("00:00:10", text(0, R.id.timelong));
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.imageView1).getVisibility());
		assertEquals("Scale", text(1, R.id.title));
		assertEquals("00:01:05", text(1, R.id.timelong));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imageView1).getVisibility());
	}

	@Test
	public void clickOpensTheRecordsScreen() {
		// Written before the click because the account name is read from the session when the
		// detail screen is opened.
		app.getSharedPreferences("user_session", 0).edit().putString("accountName", "ann").commit();
		list.getChildAt(0).performClick();
		// The .mid recording is expected to open SysytemTeacherActivity and the .mp4 one
		// VideoDetailActivity, each with the file path as the Intent data.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SysytemTeacherActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(etude.getPath(), intent.getData().toString());
		assertEquals("Etude", intent.getStringExtra("RecordName"));
		assertEquals("false", intent.getStringExtra("isLoad"));

		list.getChildAt(1).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(scale.getPath(), intent.getData().toString());
		assertEquals("Scale", intent.getStringExtra("RecordName"));
		assertEquals("" + scale.lastModified(), intent.getStringExtra("UploadDate"));
		assertEquals("ann", intent.getStringExtra("AccountName"));
	}

	@Test
	public void longClickConfirmedDeletesFileAndRow() {
		list.getChildAt(1).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs any main-thread work left from the confirm tap before the file, the RecordDao row
		// and the adapter count are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(scale.exists());
		assertNull(new RecordDao(app).findAll().get("Scale1450000000001"));
		assertEquals(1, list.getAdapter().getCount());
		// The other recording must survive the delete.
		assertTrue(etude.exists());
	}
}
