/*
 * Holds the red and yellow dot drawable ids as static ints that can be reassigned.
 */
package com.example.pianodemo;

import com.lorritix.clarinetstave.R;

/**
 * The drawables of the contrast dots.
 */
public class PointDrawables {
	public static int redPoint = R.drawable.point_red;
	public static int yellowPoint = R.drawable.point_yellow;
}
