package com.lorritix.piano.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.clarinetstave.R;
import com.lorritix.piano.model.TeacherInfo;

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

		li.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertSame(teachers.get(1), got.get(0).obj);
	}
}
