/*
 * Fixed strings that name the app and its market id.
 */
package com.lorritix.piano.app;

public class AppConstants {
	public static final String APP_NAME = "clarinetstave";
	public static final String MARKET_ID = "0";
}
