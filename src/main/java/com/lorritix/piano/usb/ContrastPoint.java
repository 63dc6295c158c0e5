/*
 * Plain data holder whose public fields callers set and read directly; it has no behavior of its
 * own.
 */
package com.lorritix.piano.usb;

/**
 * One contrast dot on a score page: its place in page pixels, its level (0 shows red, 1 yellow, 2
 * or more none) and when it was taken in milliseconds.
 */
public class ContrastPoint {
	public float x;
	public float y;
	public int level;
	public long time;
}
