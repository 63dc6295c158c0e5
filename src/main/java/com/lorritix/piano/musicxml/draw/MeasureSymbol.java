/*
 * Places measures on score pages and answers which measure and note sound at a given XML time.
 * draw is called once per measure in score order and carries the running position in Stave.mEventX
 * and Stave.mEventY from one measure to the next. The two drawRectStaff methods later search the
 * measures held by Stave.mXmlParser and post the found note to a Handler.
 */
package com.lorritix.piano.musicxml.draw;

import android.graphics.Canvas;
import android.os.Handler;

import com.lorritix.piano.musicxml.Stave;
import com.lorritix.piano.musicxml.att.MeasureEvent;
import com.lorritix.piano.musicxml.att.NoteEvent;

import java.util.List;
import java.util.Map;

/**
 * Lays a measure and its notes out on its page and finds the note played at an XML time. The
 * score itself is drawn in the page images, so draw only places the measure.
 */
public class MeasureSymbol {
	/** what of the leading (Yamaha) cursor's messages; Stave.EVENT_CALLBACK is the bar's. */
	public static final int YAMAHA_CALLBACK = 2004;
	/** The measure found by the last four-argument drawRectStaff. */
	public static MeasureEvent measureEvent;
	/** For measures, ties and slurs drawn across measures; the page images carry them, so none is kept. */
	public static Map<Integer, MeasureEvent> measureMap;
	public static List<NoteEvent> startNotations, stopNotations, startSlur, stopSlur;
	private final MeasureEvent event;

	public MeasureSymbol(MeasureEvent event, List<String> partList) {
		this.event = event;
	}

	/**
	 * Places the measure after the one before it (Stave.mEventX/mEventY), on a new system or a new
	 * page where the score says so, scaled by Stave.zoom, and its notes by their default-x.
	 */
	public void draw(Canvas canvas, int index) {
		// A new page resets y to the top of the page, and it takes precedence over a new-system
		// mark on the same measure.
		if (index == 0 || event.isNewPage()) {
			Stave.mEventY = Stave.staffTopMargin + event.topSystemDistance * Stave.zoom;
		} else if (event.newSystem) {
			// Moves down by one stave height plus the score's system distance; e.g., staffHeight
			// 120, systemDistance 80 and zoom 1.5 start the next system 240 lower.
			Stave.mEventY += Stave.staffHeight + event.systemDistance * Stave.zoom;
		}
		if (index == 0 || event.isNewPage() || event.newSystem) {
			// Every system restarts at the left margin; e.g., staffLeftMargin 10, systemLeftMargin
			// 50 and zoom 2 give x 110.
			Stave.mEventX = Stave.staffLeftMargin + event.systemLeftMargin * Stave.zoom;
		}
		event.setXY(Stave.mEventX, Stave.mEventY);
		for (NoteEvent note : event.getNoteEvents()) {
			// Computed before the running x advances, so each note's x counts from this measure's
			// own left edge.
			note.setNoteX(Stave.mEventX + note.getDefaultX() * Stave.zoom);
		}
		// Leaves the running x at this measure's right edge for the next call, which is why draw
		// must see the measures in order.
		Stave.mEventX += event.getWidth() * Stave.zoom;
	}

	/**
	 * Finds the measure and note at xmlTime and keeps the measure in measureEvent. With a page (not
	 * -1) it posts Stave.EVENT_CALLBACK with the note, its y and its height, as upDataViewPage
	 * reads them.
	 */
	public static void drawRectStaff(Handler handler, int page, int xmlTime,
			float duration) {
		measureEvent = measureAt(xmlTime);
		if (page != -1) {
			send(handler, Stave.EVENT_CALLBACK, measureEvent, xmlTime);
		}
	}

	/**
	 * The same for the leading (Yamaha) cursor, posted as YAMAHA_CALLBACK; measureEvent stays.
	 */
	public static void drawRectStaff(Handler handler, int xmlTime, float duration) {
		send(handler, YAMAHA_CALLBACK, measureAt(xmlTime), xmlTime);
	}

	private static MeasureEvent measureAt(int xmlTime) {
		List<MeasureEvent> events = Stave.mXmlParser.getmEvents();
		for (MeasureEvent e : events) {
			// Returns the first measure whose end lies past xmlTime; a time past the last
			// measure's end falls back to the last measure.
			if (xmlTime < e.endTime) {
				return e;
			}
		}
		return events.get(events.size() - 1);
	}

	private static void send(Handler handler, int what, MeasureEvent e, int xmlTime) {
		NoteEvent note = null;
		for (NoteEvent n : e.getNoteEvents()) {
			// Keeps the latest note that has started by xmlTime. When two starts are equal, the
			// later one in the list wins because of >=. If no note has started, obj is null.
			if (n.getStartTime() <= xmlTime
					&& (note == null || n.getStartTime() >= note.getStartTime())) {
				note = n;
			}
		}
		// arg1 is the measure's y truncated to int, and arg2 is the stave height.
		handler.obtainMessage(what, (int) e.getY(), (int) Stave.staffHeight, note)
				.sendToTarget();
	}
}
