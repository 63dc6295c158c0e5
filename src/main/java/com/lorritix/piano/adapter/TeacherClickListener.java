/*
 * Forwards a teacher row's click to the TeacherListAdapter's handler.
 */
package com.lorritix.piano.adapter;

import android.view.View;

/**
 * A row's click hands the chosen TeacherInfo to the adapter's Handler (what 0, arg1 the position).
 */
class TeacherClickListener implements View.OnClickListener {
	final TeacherListAdapter adapter;
	final int position;

	TeacherClickListener(TeacherListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The item is looked up from items at click time, using the position stored when the
		// listener was made.
		adapter.handler.obtainMessage(0, position, 0, adapter.items.get(position)).sendToTarget();
	}
}
