/*
 * Loads an encrypted MusicXML score and its page images into Stave, shows them in a ViewPager, and
 * plays along a MidiPlayer while recording which note start times the play thread reports. load()
 * writes the files and reads the score, show() builds the pager and a Handler that collects
 * callbacks and turns pages, and runToStop() advances the clock until PLAY_STOP. Stave keeps its
 * parser and playTime in static fields, so each test sets them up again through load() or initXML.
 */
package com.lorritix.piano.musicxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.pianodemo.PointDrawables;
import com.lorritix.piano.midifile.MidiPlayer;
import com.lorritix.piano.musicxml.att.MeasureEvent;
import com.lorritix.piano.musicxml.att.NoteEvent;
import com.lorritix.piano.musicxml.draw.MeasureSymbol;
import com.lorritix.piano.usb.ContrastPoint;
import com.lorritix.pianostave.natives.ScoreEncryptor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

/**
 * A five-measure score, two half notes a measure (512 XML units each): |: M2, M3 first
 * ending :|, M4 second ending with Fine, M5 on page 2 with D.C. al Fine. 100 bpm MIDI.
 */
@RunWith(RobolectricTestRunner.class)
public class StaveTest {
	// Note starts in play order: repeat, second ending, D.C. (taking the repeat again), Fine.
	static final Integer[] PLAYED = {0, 512, 1024, 1536, 2048, 2560, 1024, 1536, 3072, 3584,
			4096, 4608, 0, 512, 1024, 1536, 2048, 2560, 1024, 1536, 3072, 3584};
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * bar collects start times from EVENT_CALLBACK and lead collects those from the leading-cursor
	 * callback; add() drops consecutive repeats in both.
	 */
	final List<Integer> bar = new ArrayList<Integer>(), lead = new ArrayList<Integer>();
	Stave stave;
	ViewPager pager;
	MidiPlayer player;
	String base;
	/**
	 * polls counts EVENT_CALLBACK messages, so runToStop can tell when the play thread has
	 * answered a clock step.
	 */
	int polls;
	boolean stopped;

	static String score() {
		// Each entry opens the measure with the same index. Divisions 2 makes each duration of 4 a
		// half note, measure 3 starts a new system, and measure 5 starts a new page.
		String[] marks = {"<attributes><divisions>2</divisions></attributes>",
				"<barline><repeat direction=\"forward\"/></barline>",
				"<print new-system=\"yes\"/><barline><ending number=\"1\" type=\"start\"/>"
						+ "<repeat direction=\"backward\"/></barline>",
				"<barline><ending number=\"2\" type=\"start\"/></barline><sound fine=\"yes\"/>",
				"<print new-page=\"yes\"/><direction><sound dacapo=\"yes\"/></direction>"};
		StringBuilder s = new StringBuilder("<score-partwise><defaults><page-layout>"
				+ "<page-height>1400</page-height><page-width>1000</page-width><page-margins>"
				+ "<left-margin>50</left-margin><top-margin>60</top-margin></page-margins>"
				+ "</page-layout><system-layout><system-distance>100</system-distance>"
				+ "<top-system-distance>40</top-system-distance></system-layout><staff-layout>"
				+ "<staff-distance>60</staff-distance></staff-layout></defaults><part-list>"
				+ "<score-part id=\"P1\"><part-name>Clarinet</part-name></score-part></part-list>"
				+ "<part id=\"P1\">");
		for (int i = 0; i < 5; i++) {
			s.append("<measure number=\"" + (i + 1) + "\" width=\"400\">" + marks[i]);
			// x = 30 and x = 200 give two notes a measure, each a half note that the parser maps
			// to 512 XML units.
			for (int x = 30; x < 300; x += 170) {
				s.append("<note default-x=\"" + x + "\"><pitch><step>C</step><octave>5</octave>"
						+ "</pitch><duration>4</duration></note>");
			}
			s.append("</measure>");
		}
		return s.append("</part></score-partwise>").toString();
	}

	void write(String path, byte[] data, boolean encrypt) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// The score and images are written through ScoreEncryptor; load() writes the MIDI file
		// unencrypted.
		out.write(encrypt ? ScoreEncryptor.encrypt(data) : data);
		out.close();
	}

	void load(boolean contrast) throws Exception {
		base = tmp.getRoot() + "/score";
		write(base + ".xml", score().getBytes("UTF-8"), true);
		for (int i = 1; i <= 2; i++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(100, 140, BufferedImage.TYPE_INT_RGB), "png", png);
			write(base + "_" + i + ".png", png.toByteArray(), true);
		}
		// Format 0, 256 ticks a quarter, one track: Set Tempo 600000 us (100 bpm), end of track.
		write(base + ".mid", new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 1, 0, 'M',
				'T', 'r', 'k', 0, 0, 0, 11, 0, -1, 0x51, 3, 9, 0x27, -64, 0, -1, 0x2F, 0}, false);
		// Registers a 100000 ms duration with no preparation delay, so the shadow MediaPlayer can
		// prepare the MIDI file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + ".mid"),
				new ShadowMediaPlayer.MediaInfo(100000, 0));
		// playTime is static and would otherwise carry over from an earlier test.
		Stave.playTime = 0;
		stave = new Stave(app);
		stave.needContrast(contrast);
		stave.initXML(app, base + ".xml");
		stave.initBitmap(base);
	}

	void show() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Stave.PLAY_STOP) {
					stopped = true;
				} else if (msg.what == MeasureSymbol.YAMAHA_CALLBACK) {
					add(lead, msg.obj);
				} else if (msg.what == Stave.EVENT_CALLBACK) {
					polls++;
					add(bar, msg.obj);
					stave.setCurrentBitmap(MeasureSymbol.measureEvent.currentPage);
					stave.upDataViewPage(pager, msg);
				}
			}
		};
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		pager = new ViewPager(screen);
		screen.setContentView(pager);
		player = new MidiPlayer(base + ".mid");
		stave.xmlPrePare(pager, handler, player);
		// A 50 ms step lets the pager lay out its pages before tests look up views by tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void add(List<Integer> list, Object note) {
		// A null note is stored as null. A start time equal to the last one stored is skipped, so
		// several polls on the same note count once.
		Integer t = note == null ? null : ((NoteEvent) note).getStartTime();
		if (list.isEmpty() || !list.get(list.size() - 1).equals(t)) {
			list.add(t);
		}
	}

	@After
	public void stopPlayer() {
		if (player != null) {
			player.stopSound();
		}
	}

	/** Moves the MIDI clock 300 ms (128 XML units) a poll of the play thread until it stops. */
	void runToStop() throws Exception {
		// Each step advances the clock 300 ms, then spins up to 400 × 5 ms until polls changes, so
		// one play-thread poll follows each step. 300 steps bound a whole run.
		for (int i = 0; i < 300 && !stopped; i++) {
			int p = polls;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			for (int w = 0; w < 400 && polls == p && !stopped; w++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		}
		assertTrue(stopped);
	}

	static NoteEvent note(int measure, int i) {
		// Measures count from 1 and notes from 0: note(4, 1) is the second note of measure 4,
		// start 3584.
		return Stave.mXmlParser.getmEvents().get(measure - 1).getNoteEvents().get(i);
	}

	@Test
	public void playFollowsRepeatEndingsAndDaCapoToFine() throws Exception {
		load(false);
		show();
		assertEquals(2, pager.getAdapter().getCount());
		List<MeasureEvent> m = Stave.mXmlParser.getmEvents();
		// Measure 3 starts a new system, so it shares measure 1's x and sits more than a staff
		// height below measure 2. Measure 5, first on page 2, takes measure 1's y.
		assertEquals(m.get(0).getX(), m.get(2).getX(), 0);
		assertTrue(m.get(2).getY() > m.get(1).getY() + Stave.staffHeight);
		assertEquals(m.get(0).getY(), m.get(4).getY(), 0);
		assertEquals(1, m.get(4).currentPage);
		stave.playXml(new MetronomePlay(stave));
		runToStop();
		// Trace: measure 1 plays 0 and 512, measures 2 and 3 reach 2560, the repeat goes back to
		// 1024 and 1536, and the second ending plays 3072 and 3584. Measure 5 plays 4096 and 4608.
		// D.C. then replays from 0 through the repeat and stops after measure 4.
		assertEquals(Arrays.asList(PLAYED), bar);
		// Play stops within 384 units, three 128-unit polls, past 4096, the end of measure 4 where
		// Fine stands.
		assertTrue(stave.xmlTime >= 4096 && stave.xmlTime < 4096 + 384);
		assertEquals(3, player.playstate);
		View playBar = pager.findViewWithTag("0").findViewWithTag("playNoteBar0");
		// The play bar stays on the last note played, the second note of measure 4.
		assertEquals(note(4, 1).getNoteX(), playBar.getX(), 0.01);
		assertTrue(ShadowToneGenerator.getPlayedTones().size() > 30);
	}

	@Test
	public void yamahaPlayLeadsByANoteAndEndsAtFine() throws Exception {
		load(false);
		show();
		stave.playXmlYamaha(new MetronomePlay(stave));
		runToStop();
		assertEquals(Arrays.asList(PLAYED), bar);
		// the leading cursor shows no note after Fine on the last pass
		assertEquals(bar.subList(1, bar.size()), lead);
		assertTrue(stave.xmlTime >= 4096);
		assertTrue(Stave.mXmlParser.getFineRepeat().end);
	}

	@Test
	public void aNoteAfterATripletStartsOnTheBeat() throws Exception {
		// 4/4 in 480 divisions: a quarter, an eighth-note triplet, then a half note on beat 3
		StringBuilder s = new StringBuilder("<score-partwise><part id=\"P1\"><measure number=\"1\">"
				+ "<attributes><divisions>480</divisions></attributes>");
		// 480 + 3 × 160 = 960 divisions, two quarters, which at 256 units a quarter is 512.
		for (int duration : new int[] {480, 160, 160, 160, 960}) {
			s.append("<note><duration>" + duration + "</duration></note>");
		}
		base = tmp.getRoot() + "/triplet";
		write(base + ".xml", (s + "</measure></part></score-partwise>").getBytes("UTF-8"), true);
		new Stave(app).initXML(app, base + ".xml");
		assertEquals(512, note(1, 4).getStartTime());
	}

	@Test
	public void tapOnNoteSeeksThroughTheRepeat() throws Exception {
		load(false);
		show();
		NoteEvent target = note(4, 1);
		// The tap lands 5 px below measure 4's top and 1 px right of the target note, so it falls
		// on that note.
		float y = Stave.mXmlParser.getmEvents().get(3).getY() + 5;
		View page = pager.findViewWithTag("0");
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				target.getNoteX() + 1, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				target.getNoteX() + 1, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The tap reports the tapped note, start 3584, as the latest bar callback.
		assertEquals(Integer.valueOf(3584), bar.get(bar.size() - 1));
		stave.playXml(new MetronomePlay(stave));
		shadowOf(Looper.getMainLooper()).idle();// the seek completes
		// 0..3072, the repeat 1024..2048, then 3072..3584: 4608 units of 600/256 ms.
		assertEquals(10800, player.getCurrentPosition());
		assertEquals(3584, stave.xmlTime, 0);
		player.stopSound();
		runToStop();
	}

	@Test
	public void contrastDotsShowRedOrYellowUntilRemoved() throws Exception {
		load(true);
		ContrastPoint red = new ContrastPoint(), yellow = new ContrastPoint();
		red.x = 40;
		yellow.x = 80;
		red.y = yellow.y = 50;
		yellow.level = 1;
		// Added before show(). They are found below on page "0" by tags built from x and y as
		// floats, e.g. "40.0&50.0".
		stave.addUsbNote(red, 0);
		stave.addUsbNote(yellow, 0);
		show();
		ViewGroup page = (ViewGroup) pager.findViewWithTag("0");
		ImageView r = (ImageView) page.findViewWithTag("40.0&50.0");
		ImageView ye = (ImageView) page.findViewWithTag("80.0&50.0");
		// The default level gives the red drawable; level 1 gives the yellow one.
		assertEquals(PointDrawables.redPoint, resId(r));
		assertEquals(PointDrawables.yellowPoint, resId(ye));
		assertEquals(View.VISIBLE, r.getVisibility());
		stave.removePointView();
		assertEquals(View.GONE, r.getVisibility());
		assertEquals(View.GONE, ye.getVisibility());
	}

	static int resId(ImageView view) {
		// Reads the resource id the bitmap was created from through Robolectric's bitmap shadow,
		// so it can be compared with PointDrawables ids.
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
	}
}
