/*
 * Holds an immutable start time and default-x, plus a page x that stays 0 until MeasureSymbol.draw
 * computes it.
 */
package com.lorritix.piano.musicxml.att;

/**
 * A note (or rest) of a measure: its start in XML time and its x, from the score's default-x in
 * tenths to the page x that MeasureSymbol lays out.
 */
public class NoteEvent {
	private final int startTime;
	private final float defaultX;
	/**
	 * Set to the measure's x plus defaultX times Stave.zoom; e.g., measure x 110, defaultX 30 and
	 * zoom 2 give 170.
	 */
	private float noteX;

	public NoteEvent(int startTime, float defaultX) {
		this.startTime = startTime;
		this.defaultX = defaultX;
	}

	public int getStartTime() {
		return startTime;
	}

	public float getDefaultX() {
		return defaultX;
	}

	public float getNoteX() {
		return noteX;
	}

	public void setNoteX(float noteX) {
		this.noteX = noteX;
	}
}
