/*
 * SAX callbacks that build a MusicXmlParser in one pass. startElement clears the text buffer and
 * acts on attributes, characters collects text, and endElement applies that text to the page
 * defaults or to the open measure. The time counter carries each measure's start and end from one
 * measure to the next, while pos and maxPos track the position inside the open measure. A repeat
 * is closed at the end of the measure that holds the backward repeat sign.
 */
package com.lorritix.piano.musicxml;

import com.lorritix.piano.musicxml.att.MeasureEvent;
import com.lorritix.piano.musicxml.att.NoteEvent;
import com.lorritix.piano.musicxml.att.Repeat;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.List;

/**
 * Reads a partwise MusicXML score into a MusicXmlParser: the page layout, the part names and the
 * first part's measures, notes, repeats, endings, D.C. and Fine. XML time counts 256 to the
 * quarter note, whatever the score's divisions, and every measure ends on a multiple of 32.
 * Repeat flags start as PlayRunnable leaves them after a stop at 0.
 */
public class MusicXmlHandler extends DefaultHandler {
	private final MusicXmlParser parser = new MusicXmlParser();
	private final MusicXmlParser.Defaults defaults = parser.getmDefaults();
	private final StringBuilder text = new StringBuilder();
	private MeasureEvent measure;
	private int parts;
	/**
	 * systemMargins is true inside a system-margins element, so that a left-margin there goes to
	 * the system value and not to the page margin.
	 */
	private boolean systemMargins, chord, backward, fine, daCapo;
	// pos, maxPos and duration count the score's divisions; only a note's start is rounded
	private float divisions = 1, defaultX, pos, maxPos, duration;
	/**
	 * time is the XML time at which the open measure starts. repeatStart and oneHouse hold the
	 * times of the last repeat start and of the first ending.
	 */
	private int time, repeatStart, oneHouse;

	public MusicXmlParser getParser() {
		return parser;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// The buffer is cleared at every start tag, so endElement sees only the text since the
		// latest start tag, which for a leaf element is its own text.
		text.setLength(0);
		if ("part".equals(qName)) {
			parts++;
		}
		// parts is never reset, so once a second part starts, every later element in the document
		// is skipped.
		if (parts > 1) {
			return;// 只读第一个声部
		}
		if ("system-margins".equals(qName)) {
			systemMargins = true;
		} else if ("measure".equals(qName)) {
			// A measure with no number gets its position in the list plus one, and a missing width
			// becomes 0.
			measure = new MeasureEvent((int) number(attributes.getValue("number"),
					parser.getmEvents().size() + 1), number(attributes.getValue("width"), 0));
			// Layout values start from the current defaults and are overridden by any layout
			// elements inside this measure.
			measure.startTime = time;
			measure.systemLeftMargin = defaults.systemLeftMargin;
			measure.systemDistance = defaults.systemDistance;
			measure.topSystemDistance = defaults.topSystemDistance;
			measure.setStaffDistance(defaults.staffDistance);
			pos = maxPos = 0;
			backward = fine = daCapo = false;
		} else if ("print".equals(qName)) {
			// print is expected inside a measure, because measure is null between measures.
			measure.setNewPage("yes".equals(attributes.getValue("new-page")));
			measure.newSystem = "yes".equals(attributes.getValue("new-system"));
		} else if ("note".equals(qName)) {
			chord = false;
			duration = 0;
			defaultX = number(attributes.getValue("default-x"), 0);
		} else if ("chord".equals(qName)) {
			// A chord note starts with the previous note, so endElement neither adds an event for
			// it nor moves pos.
			chord = true;
		} else if ("repeat".equals(qName)) {
			if ("forward".equals(attributes.getValue("direction"))) {
				// A forward repeat marks the open measure's start as the place where the next
				// repeat begins.
				repeatStart = time;
			} else {
				backward = true;
			}
		} else if ("ending".equals(qName)
				&& "start".equals(attributes.getValue("type"))) {
			List<Repeat> repeats = parser.getRepeats();
			// A first ending is held for the next Repeat. Any other ending number sets the
			// second-ending start on the last Repeat already closed, if there is one.
			if ("1".equals(attributes.getValue("number"))) {
				oneHouse = time;
			} else if (!repeats.isEmpty()) {
				repeats.get(repeats.size() - 1).towHouseTime = time;
			}
		} else if ("sound".equals(qName)) {
			// Any fine attribute counts, whatever its value, while dacapo must be "yes".
			fine |= attributes.getValue("fine") != null;
			daCapo |= "yes".equals(attributes.getValue("dacapo"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (parts > 1) {
			return;
		}
		// The text is trimmed so that whitespace around a value does not stop it from parsing;
		// text that still won't parse falls back to the default given to number.
		String s = text.toString().trim();
		if ("system-margins".equals(qName)) {
			systemMargins = false;
		} else if ("page-width".equals(qName)) {
			defaults.pageWidth = number(s, 0);
		} else if ("page-height".equals(qName)) {
			defaults.pageHeight = number(s, 0);
		} else if ("left-margin".equals(qName)) {
			// Outside system-margins this is the page margin. Inside, it belongs to the open
			// measure, or to the defaults when no measure has started yet.
			if (!systemMargins) {
				defaults.leftMargin = number(s, 0);
			} else if (measure != null) {
				measure.systemLeftMargin = number(s, 0);
			} else {
				defaults.systemLeftMargin = number(s, 0);
			}
		} else if ("top-margin".equals(qName) && measure == null) {
			// Applied only outside a measure; a top-margin inside a measure is ignored.
			defaults.topMargin = number(s, 0);
		} else if ("system-distance".equals(qName)) {
			if (measure != null) {
				measure.systemDistance = number(s, 0);
			} else {
				defaults.systemDistance = number(s, 0);
			}
		} else if ("top-system-distance".equals(qName)) {
			if (measure != null) {
				measure.topSystemDistance = number(s, 0);
			} else {
				defaults.topSystemDistance = number(s, 0);
			}
		} else if ("staff-distance".equals(qName)) {
			if (measure != null) {
				measure.setStaffDistance(number(s, 0));
			} else {
				defaults.staffDistance = number(s, 0);
			}
		} else if ("part-name".equals(qName)) {
			parser.getmPartList().add(s);
		} else if ("divisions".equals(qName)) {
			// A value that can't be parsed falls back to 1.
			divisions = number(s, 1);
		} else if ("duration".equals(qName)) {
			duration = number(s, 0);
		} else if ("note".equals(qName) && !chord) {
			// The start is converted from divisions to XML time: with divisions 2 and pos 3, the
			// note starts at time + 384.
			measure.getNoteEvents().add(new NoteEvent(time + Math.round(pos * 256 / divisions), defaultX));
			pos += duration;
		} else if ("backup".equals(qName)) {
			// backup moves pos back so another voice can start earlier, while maxPos keeps the
			// furthest point reached.
			pos -= duration;
		} else if ("forward".equals(qName)) {
			pos += duration;
		} else if ("measure".equals(qName)) {
			// The measure's length is maxPos in XML units, rounded to a multiple of 32. With
			// divisions 4 and maxPos 16 that gives 1024. With divisions 3 and maxPos 7, 597.33 /
			// 32 rounds to 19, which gives 608.
			time += Math.round(maxPos * 256 / divisions / 32f) * 32;
			measure.endTime = time;
			// A backward repeat closes a Repeat that runs from the last repeat start to this
			// measure's end. It then clears the first ending and moves repeatStart here, so a
			// later repeat with no forward sign starts right after this one.
			if (backward) {
				Repeat repeat = new Repeat();
				repeat.startTime = repeatStart;
				repeat.endTime = time;
				repeat.oneHouseTime = oneHouse;
				repeat.end = true;
				parser.getRepeats().add(repeat);
				oneHouse = 0;
				repeatStart = time;
			}
			// fine and daCapo both write to the single fine Repeat held by the parser.
			Repeat fineRepeat = parser.getFineRepeat();
			if (fine) {
				fineRepeat.fineTime = time;
				fineRepeat.start = true;
			}
			if (daCapo) {
				fineRepeat.endTime = time;
				fineRepeat.start = true;
				fineRepeat.end = true;
			}
			parser.getmEvents().add(measure);
			measure = null;
		}
		// This runs after every end tag, the measure end included; the next measure start resets
		// pos and maxPos to 0.
		maxPos = Math.max(maxPos, pos);
	}

	/**
	 * A null or non-numeric string, such as a missing attribute, gives def.
	 */
	private static float number(String s, float def) {
		try {
			return Float.parseFloat(s);
		} catch (Exception e) {
			return def;
		}
	}
}
