/*
 * The constructor reads the whole file once to find its tempo, then prepares a MediaPlayer on the
 * same path so that playSound can start at once. playstate is changed by playSound, by stopSound
 * and by the completion listener.
 */
package com.lorritix.piano.midifile;

import android.media.MediaPlayer;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays a score's MIDI file. playstate is 2 while playing and 3 once stopped; convert is the MIDI
 * time in ms of one XML time unit (256 to the quarter note), from the file's first Set Tempo
 * event, or 120 bpm when it has none.
 */
public class MidiPlayer {
	public int playstate = 3;
	public float convert;
	private final MediaPlayer mediaPlayer = new MediaPlayer();

	public MidiPlayer(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		byte[] b = new byte[(int) file.length()];
		file.readFully(b);
		file.close();
		int tempo = 500000;// 微秒每四分音符
		// The bound i + 5 < b.length keeps all three tempo bytes inside the array; the scan stops
		// at the first match.
		for (int i = 0; i + 5 < b.length; i++) {
			if (b[i] == (byte) 0xFF && b[i + 1] == 0x51 && b[i + 2] == 3) {
				// The three bytes are microseconds per quarter note, high byte first. For 500000
				// the result is 500000 / 1000 / 256, about 1.953 ms per XML unit.
				tempo = (b[i + 3] & 0xFF) << 16 | (b[i + 4] & 0xFF) << 8
						| (b[i + 5] & 0xFF);
				break;
			}
		}
		convert = tempo / 1000f / 256;
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Playback that reaches the end also sets playstate back to 3, without any call to
				// stopSound.
				playstate = 3;
			}
		});
	}

	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	public void seekTo(float ms) {
		mediaPlayer.seekTo((int) ms);
	}

	public void playSound() {
		mediaPlayer.start();
		playstate = 2;
	}

	public void stopSound() {
		playstate = 3;
		// pause, not stop, keeps the player prepared, so playSound and seekTo still work
		// afterwards.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
}
