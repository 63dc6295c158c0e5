/*
 * Plain public fields with no logic of their own; a fresh instance has every time at 0 and both
 * flags false until the parser sets them.
 */
package com.lorritix.piano.musicxml.att;

/**
 * A repeat in XML time: startTime to endTime, with the first and second endings' starts
 * (oneHouseTime, towHouseTime; 0 without endings). The D.C. al Fine repeat runs from 0 to where
 * D.C. stands and ends at fineTime. end set means the next arrival at endTime jumps back; start
 * marks a score with D.C. and Fine.
 */
public class Repeat {
	public int startTime;
	public int endTime;
	public int oneHouseTime;
	public int towHouseTime;
	public int fineTime;
	public boolean end;
	public boolean start;
}
