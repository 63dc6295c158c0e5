/*
 * Plain data for one measure, filled while the score is parsed and completed with page coordinates
 * by MeasureSymbol.draw; the public fields are set directly, the rest through setters.
 */
package com.lorritix.piano.musicxml.att;

import java.util.ArrayList;
import java.util.List;

/**
 * A measure of the score. Number, width (tenths), new-page and new-system marks and the layout
 * distances (tenths) come from the MusicXML; startTime and endTime are XML time; x and y are the
 * page position that MeasureSymbol lays out, already scaled by Stave.zoom.
 */
public class MeasureEvent {
	public int currentPage;
	/**
	 * endTime is exclusive: MeasureSymbol.measureAt takes a measure for time t only when t <
	 * endTime, so a time equal to endTime falls into the next measure.
	 */
	public int startTime;
	public int endTime;
	public boolean newSystem;
	public float systemLeftMargin;
	public float systemDistance;
	public float topSystemDistance;
	private final int number;
	private final float width;
	private boolean newPage;
	private float staffDistance;
	private int pageNumber;
	private float x, y;
	/**
	 * Live list, filled by the parser and read by MeasureSymbol in list order.
	 */
	private final List<NoteEvent> noteEvents = new ArrayList<NoteEvent>();

	public MeasureEvent(int number, float width) {
		this.number = number;
		this.width = width;
	}

	public int getNumber() {
		return number;
	}

	public float getWidth() {
		return width;
	}

	public boolean isNewPage() {
		return newPage;
	}

	public void setNewPage(boolean newPage) {
		this.newPage = newPage;
	}

	public float getStaffDistance() {
		return staffDistance;
	}

	public void setStaffDistance(float staffDistance) {
		this.staffDistance = staffDistance;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public List<NoteEvent> getNoteEvents() {
		return noteEvents;
	}
}
