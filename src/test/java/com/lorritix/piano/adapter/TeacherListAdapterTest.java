/*
 * Renders TeacherListAdapter rows in a ListView and checks which badges and which distance each
 * TeacherInfo shows. It also checks that a row click sends the chosen teacher to the given
 * Handler, and that a recycled row ends up with the avatar of the teacher it now shows. The main
 * looper is idled by hand, so layout, clicks and image-load results land only when a test says so.
 */
package com.lorritix.piano.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.model.TeacherInfo;
import com.lorritix.piano.stub.BackendStub;
import com.lorritix.piano.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeacherListAdapterTest {
	@Test
	public void listShowsTeachersAndClickDeliversTheChosenOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<TeacherInfo> teachers = new ArrayList<TeacherInfo>();
		// Wang has both flags "true" and real coordinates. Li has both flags "false" and
		// coordinates "0", and the second half of the test checks the views that hide for that
		// row.
		teachers.add(new TeacherInfo("Wang", "true", "true", "", "121.47", "31.23"));
		teachers.add(new TeacherInfo("Li", "false", "false", "", "0", "0"));
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		ListView list = new ListView(activity);
		// the user stands in Beijing
		list.setAdapter(new TeacherListAdapter(activity, handler, teachers, 116.40, 39.90));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		View wang = list.getChildAt(0);
		assertEquals("Wang", ((TextView) wang.findViewById(R.id.textView2)).getText().toString());
		assertEquals(View.VISIBLE, wang.findViewById(R.id.isMovices).getVisibility());
		assertEquals(View.VISIBLE, wang.findViewById(R.id.isAuth).getVisibility());
		assertEquals(View.VISIBLE, wang.findViewById(R.id.distance).getVisibility());
		// Beijing to Shanghai, in km
		assertEquals("1068", ((TextView) wang.findViewById(R.id.distance)).getText().toString());

		View li = list.getChildAt(1);
		assertEquals(View.GONE, li.findViewById(R.id.isMovices).getVisibility());
		assertEquals(View.INVISIBLE, li.findViewById(R.id.isAuth).getVisibility());
		assertEquals(View.GONE, li.findViewById(R.id.distance).getVisibility());
		assertEquals(View.GONE, li.findViewById(R.id.dingwei).getVisibility());

		// The click reaches the handler as a posted Message whose obj is the row's own TeacherInfo
		// instance, as assertSame shows. Message.obtain(msg) keeps a copy because the Looper
		// recycles the original after dispatch.
		li.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertSame(teachers.get(1), got.get(0).obj);
	}

	@Test
	public void reusedRowKeepsItsOwnAvatarAfterAnEarlierSlowLoad() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BackendStub stub = new BackendStub();
		System.setProperty("piano.server", "http://127.0.0.1:" + stub.start(0));
		try {
			// Loading Li's image through ImageLoader first means the reused row must end up with
			// this very Bitmap instance, as the closing assertSame checks.
			Bitmap li = new ImageLoader(activity).getBitmap("http://backend.example/files/t62.png");
			assertNotNull(li);
			ArrayList<TeacherInfo> teachers = new ArrayList<TeacherInfo>();
			teachers.add(new TeacherInfo("Wang", "true", "true", "http://backend.example/files/t61.png", "", ""));
			teachers.add(new TeacherInfo("Li", "false", "false", "http://backend.example/files/t62.png", "", ""));
			TeacherListAdapter adapter = new TeacherListAdapter(activity, null, teachers, 0, 0);
			ListView list = new ListView(activity);
			// getView with a null row inflates a new row and starts Wang's avatar load. Passing
			// that row back for position 1 recycles it the way the list does on scroll.
			View row = adapter.getView(0, null, list);
			// scrolled on before Wang's avatar came (the main looper runs only when idled): the row now shows Li
			adapter.getView(1, row, list);
			// Waits until the main looper holds a pending message, the finished Wang load. Idling
			// then delivers it, and the row must still show Li.
			for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(20);
			}
			assertFalse("Wang's avatar never came", shadowOf(Looper.getMainLooper()).isIdle());
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(li, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.headImage)).getDrawable()).getBitmap());
		} finally {
			stub.stop();
			// Cleared so later tests don't inherit this port.
			System.clearProperty("piano.server");
		}
	}
}
