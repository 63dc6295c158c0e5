/*
 * Holds the parse result of a MusicXML score. The handler fills these containers as it reads, and
 * the layout and playback code read them back through the getters. Every getter returns the live
 * object, not a copy, so a caller that appends to a list or sets a Repeat field changes what every
 * later reader sees. Defaults has no setters, so its fields are filled from within the same
 * package.
 */
package com.lorritix.piano.musicxml;

import com.lorritix.piano.musicxml.att.MeasureEvent;
import com.lorritix.piano.musicxml.att.Repeat;

import java.util.ArrayList;
import java.util.List;

/**
 * What MusicXmlHandler reads from a score: the page layout, the part names, the measures of the
 * first part, its repeats and the D.C. al Fine repeat.
 */
public class MusicXmlParser {
	private final Defaults mDefaults = new Defaults();
	private final List<String> mPartList = new ArrayList<String>();
	/**
	 * Measures in score order; MeasureSymbol.measureAt relies on that order when it picks the
	 * first measure whose endTime lies past a given time.
	 */
	private final List<MeasureEvent> mEvents = new ArrayList<MeasureEvent>();
	private final List<Repeat> repeats = new ArrayList<Repeat>();
	private final Repeat fineRepeat = new Repeat();

	public Defaults getmDefaults() {
		return mDefaults;
	}

	public List<String> getmPartList() {
		return mPartList;
	}

	public List<MeasureEvent> getmEvents() {
		return mEvents;
	}

	public List<Repeat> getRepeats() {
		return repeats;
	}

	public Repeat getFineRepeat() {
		return fineRepeat;
	}

	/**
	 * The score's defaults, in tenths.
	 */
	public static class Defaults {
		float pageWidth, pageHeight, topMargin, leftMargin;
		float systemLeftMargin, systemDistance, topSystemDistance, staffDistance;

		public float getPageWidth() {
			return pageWidth;
		}

		public float getPageHeight() {
			return pageHeight;
		}

		public float getTopMargin() {
			return topMargin;
		}

		public float getLeftMargin() {
			return leftMargin;
		}
	}
}
