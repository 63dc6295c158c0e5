/*
 * When the shared MediaPlayer finishes, this sets the static playbackFinished flag. If the adapter
 * holds both buttons, it swaps them back to their idle images.
 */
package com.lorritix.piano.adapter;

import android.media.MediaPlayer;

import com.lorritix.clarinetstave.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final RecordListAdapter adapter;

	PlaybackCompletionListener(RecordListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		RecordListAdapter.playbackFinished = true;
		// The buttons are only swapped when both are set, which avoids calls on a null button.
		if (adapter.startButton != null && adapter.playButton != null) {
			adapter.startButton.setImageResource(R.drawable.myrecord_start_two);
			adapter.playButton.setImageResource(R.drawable.record_play);
		}
	}
}
