/*
 * Ticks once per beat by comparing the beat index, worked out from the Stave's xmlTime, with the
 * last beat it ticked.
 */
package com.lorritix.piano.musicxml;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The metronome: the play loops call playMetronome on every poll, and it ticks once each time
 * the score's XML time enters a new beat (a quarter note, 256 units).
 */
public class MetronomePlay {
	private final Stave stave;
	private ToneGenerator toneGenerator;
	/**
	 * The value -1 matches no beat, so the first poll always ticks, even at time 0.
	 */
	private int beat = -1;

	public MetronomePlay(Stave stave) {
		this.stave = stave;
	}

	public void playMetronome() {
		// Integer division by 256: an xmlTime of 700 falls in beat 2, which covers 512 to 767.
		int b = (int) (stave.xmlTime / 256);
		if (b != beat) {
			beat = b;
			if (toneGenerator == null) {
				// The tone generator is created on the first tick, at volume 80, and reused after
				// that.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			}
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 40);
		}
	}
}
