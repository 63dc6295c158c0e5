/*
 * Moves the score cursor along on a background thread while MIDI plays. Each step turns the
 * player's position change into score time, applies repeat, volta and Fine jumps, draws the
 * highlight and ticks the metronome, then sleeps 50 ms. All of its state lives on the Stave
 * instance and its statics: xmlTime, duration, prePlayTime, playTime and the parser. Stave.playXml
 * seeks, sets prePlayTime and starts the sound before it starts this thread. The loop runs while
 * playstate is 2. After the loop it stops the sound, posts PLAY_STOP and, if playTime is 0,
 * rewinds and re-arms every repeat.
 */
package com.lorritix.piano.musicxml;

import com.lorritix.piano.musicxml.att.Repeat;
import com.lorritix.piano.musicxml.draw.MeasureSymbol;

class PlayRunnable implements Runnable {
        final Stave stave;
        final MetronomePlay metronomePlay;

        PlayRunnable(Stave stave, MetronomePlay metronomePlay) {
            this.stave = stave;
            this.metronomePlay = metronomePlay;
        }

        @Override
        public void run() {
            while (stave.midiPlayer.playstate == 2) {
                // Score-time length of the last step, used as a window so that a boundary crossed
                // between two polls is still caught. On the first pass prePlayTime equals
                // playTime, so this is 0 and no jump can fire.
                stave.duration = (Stave.playTime - stave.prePlayTime) / stave.midiPlayer.convert;
                for (int j = 0; j < Stave.mXmlParser.getRepeats().size(); j++) {
                    Repeat repeat = Stave.mXmlParser.getRepeats().get(j);
                    // The end flag makes each repeat fire once. Arriving with end true jumps back
                    // and clears it; arriving again with it false sets it and plays on. Example:
                    // startTime 0, endTime 1920, duration 30 and xmlTime 1925 lies in [1920,
                    // 1950), so the cursor goes to 0.
                    if (stave.xmlTime >= repeat.endTime
                            && repeat.endTime > repeat.startTime
                            && stave.xmlTime < repeat.endTime + stave.duration) {

                        if (repeat.end) {
                            stave.xmlTime = repeat.startTime;
                            repeat.end = false;
                        } else {
                            repeat.end = true;
                        }
                    }
                    // A first ending is skipped only while end is false, which is on the pass
                    // after the jump back. The cursor goes to the second ending and the flag is
                    // set again.
                    if (repeat.oneHouseTime != 0 && !repeat.end
                            && stave.xmlTime >= repeat.oneHouseTime
                            && stave.xmlTime < repeat.oneHouseTime
                            + stave.duration) {
                        stave.xmlTime = repeat.towHouseTime;
                        repeat.end = true;
                    }
                }
                // The whole-piece repeat jumps back the same way, and only here is its flag
                // cleared. With the flag false, reaching fineTime below stops playback.
                if (Stave.mXmlParser.getFineRepeat().end
                        && stave.xmlTime >= Stave.mXmlParser.getFineRepeat().endTime
                        && Stave.mXmlParser.getFineRepeat().endTime
                        + stave.duration > stave.xmlTime) {
                    stave.xmlTime = Stave.mXmlParser.getFineRepeat().startTime;
                    Stave.mXmlParser.getFineRepeat().end = false;
                }
                if (Stave.mXmlParser.getFineRepeat().start
                        && !Stave.mXmlParser.getFineRepeat().end
                        && Stave.mXmlParser.getFineRepeat().fineTime <= stave.xmlTime
                        && Stave.mXmlParser.getFineRepeat().fineTime + stave.duration > stave.xmlTime) {
                    // Setting playstate to 3 ends the while loop, and the break also skips this
                    // step's draw and sleep.
                    stave.midiPlayer.playstate = 3;
                    Stave.mXmlParser.getFineRepeat().end = true;
                    break;
                }
                if (Stave.mXmlParser.getFineRepeat().oneHouseTime != 0
                        && !Stave.mXmlParser.getFineRepeat().end
                        && stave.xmlTime >= Stave.mXmlParser.getFineRepeat().oneHouseTime
                        && stave.xmlTime < Stave.mXmlParser.getFineRepeat().oneHouseTime + stave.duration) {
                    stave.xmlTime = Stave.mXmlParser.getFineRepeat().towHouseTime;
                    Stave.mXmlParser.getFineRepeat().end = true;
                }

                MeasureSymbol.drawRectStaff(stave.mHandler, stave.currentBitmap,
                        (int) stave.xmlTime, stave.duration);
                try {
                    metronomePlay.playMetronome();
                    stave.prePlayTime = Stave.playTime;
                    Thread.sleep(50);
                    // The position is re-read unless playTime is 0, xmlTime is nonzero and
                    // playstate has left 2. This keeps a zero written to playTime elsewhere after
                    // a stop from being overwritten.
                    if (0 != Stave.playTime || stave.xmlTime == 0
                            || stave.midiPlayer.playstate == 2) {
                        Stave.playTime = stave.midiPlayer.getCurrentPosition();
                        // Score time grows by the MIDI delta divided by convert. isSelect uses the
                        // same ratio when it adds convert * 32 MIDI units for every 32 score
                        // units.
                        stave.xmlTime = stave.xmlTime + (Stave.playTime - stave.prePlayTime)
                                / stave.midiPlayer.convert;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Stave.needContrast) {
                    stave.mHandler.sendEmptyMessage(Stave.PLAY_NOTE);
                }
            }
            stave.midiPlayer.stopSound();
            stave.mHandler.sendEmptyMessage(Stave.PLAY_STOP);
            // A playTime of 0 after the loop puts the cursor on page 0 at time 0 and sets every
            // end flag back to true, so the next run repeats again. The Fine repeat is re-armed
            // only if it has an end time.
            if (Stave.playTime == 0) {
                stave.xmlTime = 0;
                stave.currentBitmap = 0;
                MeasureSymbol.drawRectStaff(stave.mHandler, stave.currentBitmap,
                        (int) stave.xmlTime, 1);

                if (Stave.mXmlParser.getFineRepeat().endTime != 0) {
                    Stave.mXmlParser.getFineRepeat().end = true;
                }
                for (int j = 0; j < Stave.mXmlParser.getRepeats().size(); j++) {
                    Stave.mXmlParser.getRepeats().get(j).end = true;
                }
            }
        }
    }
