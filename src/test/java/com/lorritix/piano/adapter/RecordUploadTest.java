/*
 * Drives the upload button, a ProgressWheel in each row of MyRecordActivity's list, against a
 * BackendStub HTTP server. It checks the state that PianoApp keeps per file path in uploadStates,
 * where "2" ends a finished upload and "0" a cancelled or refused one. Each test writes its
 * recordings with record(), builds the screen once through wheel(), taps, and then polls with
 * await(). await() idles the main looper so the upload thread's posted results are applied. The
 * stub's "uploads" object records what arrived, keyed by file name.
 */
package com.lorritix.piano.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.activity.MyRecordActivity;
import com.lorritix.piano.app.PianoApp;
import com.lorritix.piano.data.RecordDao;
import com.lorritix.piano.session.UserSession;
import com.lorritix.piano.stub.BackendStub;
import com.lorritix.piano.stub.UploadEndpoints;
import com.lorritix.piano.views.ProgressWheel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {
	private BackendStub stub;
	private Context app;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		stub = new BackendStub();
		// stub.start(0) binds a free port and returns it; the piano.server property then sends the
		// app's requests to that port.
		System.setProperty("piano.server", "http://127.0.0.1:" + stub.start(0));
		app = RuntimeEnvironment.getApplication();
		// The saved session and the static PianoApp.token get the same token;
		// badTokenIsRefusedAndTheQueueGoesOn changes only the static one.
		app.getSharedPreferences("user_session", 0).edit().putString("token", "tok-1001")
				.putString("accountId", "1001").putString("uid", "u1001").commit();
		PianoApp.token = "tok-1001";
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private void network(int type) {
		// Makes the shadowed ConnectivityManager report a connected network of the given type;
		// TYPE_MOBILE is what brings up the confirmation dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A recording (rows sort by time, newest first) with upload info of the type given, or none. */
	private File record(String name, int size, long time, String type) throws Exception {
		// A null type writes no RecordDao row, so the recording has no saved upload info. The row
		// key is the file name up to its first dot, e.g. "Scale1450000000001".
		if (type != null) {
			new RecordDao(app).add(name.substring(0, name.indexOf('.')), "T", "c", type, "", "tag", "r");
		}
		return MyRecordScreenTest.record(app, name, size, time);
	}

	private ProgressWheel wheel(int row) {
		// The activity is built once and then reused, so every record() call must come before the
		// first wheel() call or the list won't show that file. Later calls only look up a row's
		// child view.
		if (list == null) {
			list = (ListView) Robolectric.buildActivity(MyRecordActivity.class).setup().get().findViewById(R.id.listView);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (ProgressWheel) list.getChildAt(row).findViewById(R.id.updata_teacher);
	}

	private void await(File file, String state) throws Exception {
		// Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each round. The
		// closing assert reports the last state seen.
		for (int i = 0; i < 250 && !state.equals(PianoApp.uploadStates.get(file.getPath())); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(state, PianoApp.uploadStates.get(file.getPath()));
	}

	private JSONObject held() throws Exception {
		return stub.data.getJSONObject("uploads");
	}

	@Test
	public void eachUploadPathSendsTheFileAndFillsTheWheel() throws Exception {
		// The times order the rows fresh, video, queued (rows 0 to 2, newest first). The types
		// cover no upload info, type "2" and type "0".
		File fresh = record("Etude1450000000000.mid", 30000, 1450000300000L, null);
		File video = record("Scale1450000000001.mp4", 20000, 1450000200000L, "2");
		File queued = record("Duet1450000000002.mid", 10000, 1450000100000L, "0");
		ProgressWheel freshWheel = wheel(0);
		ProgressWheel videoWheel = wheel(1);
		freshWheel.performClick();
		videoWheel.performClick();
		wheel(2).performClick();
		await(fresh, "2");
		await(video, "2");
		await(queued, "2");
		for (File file : new File[] { fresh, video, queued }) {
			// The MD5 that RecordListAdapter.md5 computes for each file must equal the value the
			// stub stored under that file's name.
			assertEquals(RecordListAdapter.md5(file), held().getString(file.getName()));
		}
		assertEquals(100, freshWheel.getProgress());
		assertEquals(100, videoWheel.getProgress());
		assertEquals(100, wheel(2).getProgress());
		// the new recording's upload info is kept
		assertEquals("Etude", ((java.util.List) new RecordDao(app).findAll().get("Etude1450000000000")).get(1));
	}

	@Test
	public void secondTapCancelsARunningUpload() throws Exception {
		final CountDownLatch reading = new CountDownLatch(1), ended = new CountDownLatch(1);
		final HttpHandler uploads = new UploadEndpoints(stub);
		// the stand-in reads the body only once let, so the upload thread waits inside a write
		stub.rawRoute("/v1/Upload/Video", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					reading.await();
					uploads.handle(exchange);
				} catch (InterruptedException e) {
					throw new IOException(e);
				} finally {
					ended.countDown();
				}
			}
		});
		// 64 << 20 is 67,108,864 bytes, so the upload is still writing when the second tap comes.
		File video = record("Scale1450000000001.mp4", 64 << 20, 1450000200000L, "3");
		ProgressWheel wheel = wheel(0);
		wheel.performClick();
		// Waits, about 5 s at most, for the first progress update, so the second tap hits an
		// upload that is already running.
		for (int i = 0; i < 250 && wheel.getProgress() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		wheel.performClick();
		// The task list is already empty right after the tap, while the upload thread is still
		// blocked.
		assertTrue(PianoApp.uploadTasks.isEmpty());
		// Releasing the latch lets the server side go on. ended then waits up to 60 s for the
		// handler to return before the row is checked.
		reading.countDown();
		assertTrue(ended.await(60, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, wheel.getVisibility());
		assertEquals(0, wheel.getProgress());
		assertEquals("0", PianoApp.uploadStates.get(video.getPath()));
		assertFalse(held().has(video.getName()));
	}

	@Test
	public void onMobileDataTheUserIsAskedFirst() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		File fresh = record("Etude1450000000000.mid", 3000, 1450000300000L, null);
		wheel(0).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		// Gives a wrongly started upload time to reach the stub, so the next assert can show that
		// nothing arrived while the dialog was open.
		Thread.sleep(200);
		assertFalse(held().has(fresh.getName()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(fresh, "2");
		assertEquals(RecordListAdapter.md5(fresh), held().getString(fresh.getName()));
		// the yes was for this upload only
		assertEquals("false", UserSession.getInstance().getAllowMobile());
	}

	@Test
	public void badTokenIsRefusedAndTheQueueGoesOn() throws Exception {
		File first = record("Duet1450000000002.mid", 1000, 1450000200000L, "1");
		File second = record("Trio1450000000003.mid", 1000, 1450000100000L, "0");
		// The bad token is in place only for the first tap. The second upload, tapped with the
		// good token, must still finish after the first is refused.
		PianoApp.token = "stolen";
		wheel(0).performClick();
		PianoApp.token = "tok-1001";
		wheel(1).performClick();
		await(first, "0");
		await(second, "2");
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(held().has(first.getName()));
		assertEquals(0, wheel(0).getProgress());
		assertTrue(PianoApp.uploadQueue.isEmpty());
	}
}
