/*
 * Looks up a child view by id, cast to the type the caller assigns it to; a wrong type fails at
 * that assignment.
 */
package com.lorritix.piano.util;

import android.view.View;

public class ViewFinder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		return (T) view.findViewById(id);
	}
}
