/*
 * Runs the same polling loop as PlayRunnable, plus a second cursor, stave.yamahaTime, which
 * playXmlYamaha starts 512 score units ahead of xmlTime. Each step first applies the repeat, volta
 * and Fine jumps to xmlTime and updates the end flags. It then applies the same jumps to the
 * leading cursor using those flags without changing them, draws both highlights and advances both
 * cursors by the same MIDI delta. Only the trailing cursor can stop playback at Fine; the leading
 * one is held just before Fine. After the loop it stops the sound, posts PLAY_STOP and, if
 * playTime is 0, rewinds and re-arms every repeat.
 */
package com.lorritix.piano.musicxml;

import com.lorritix.piano.musicxml.att.Repeat;
import com.lorritix.piano.musicxml.draw.MeasureSymbol;

class YamahaPlayRunnable implements Runnable {
        final Stave stave;
        final MetronomePlay metronomePlay;

        YamahaPlayRunnable(Stave stave, MetronomePlay metronomePlay) {
            this.stave = stave;
            this.metronomePlay = metronomePlay;
        }

        @Override
        public void run() {
            while (stave.midiPlayer.playstate == 2) {
                // Score-time length of the last step. The jump windows of both cursors use it, and
                // it is 0 on the first pass.
                stave.duration = (Stave.playTime - stave.prePlayTime) / stave.midiPlayer.convert;
                for (int j = 0; j < Stave.mXmlParser.getRepeats().size(); j++) {
                    Repeat repeat = Stave.mXmlParser.getRepeats().get(j);
                    // Arriving at endTime with end true jumps back and clears the flag; arriving
                    // with it false sets it. Example: endTime 1920, duration 30 and xmlTime 1925
                    // falls in [1920, 1950).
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
                    // The first ending is skipped only on the pass after the jump back, while end
                    // is false.
                    if (repeat.oneHouseTime != 0 && !repeat.end
                            && stave.xmlTime >= repeat.oneHouseTime
                            && stave.xmlTime < repeat.oneHouseTime
                            + stave.duration) {
                        stave.xmlTime = repeat.towHouseTime;
                        repeat.end = true;
                    }
                }
                if (Stave.mXmlParser.getFineRepeat().end
                        && stave.xmlTime >= Stave.mXmlParser.getFineRepeat().endTime
                        && Stave.mXmlParser.getFineRepeat().endTime
                        + stave.duration > stave.xmlTime) {
                    stave.xmlTime = Stave.mXmlParser.getFineRepeat().startTime;
                    Stave.mXmlParser.getFineRepeat().end = false;
                }
                // Only the trailing cursor ends playback. Setting playstate to 3 ends the loop,
                // and the break skips this step's draws and sleep.
                if (Stave.mXmlParser.getFineRepeat().start
                        && !Stave.mXmlParser.getFineRepeat().end
                        && Stave.mXmlParser.getFineRepeat().fineTime <= stave.xmlTime
                        && Stave.mXmlParser.getFineRepeat().fineTime + stave.duration > stave.xmlTime) {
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
                // yamaha
                for (int j = 0; j < Stave.mXmlParser.getRepeats().size(); j++) {
                    Repeat repeat = Stave.mXmlParser.getRepeats().get(j);
                    if (stave.yamahaTime >= repeat.endTime
                            && repeat.endTime > repeat.startTime
                            && stave.yamahaTime < repeat.endTime + stave.duration) {
                        if (repeat.end) {
                            stave.yamahaTime = repeat.startTime;
                        }
                    }
                    if (repeat.oneHouseTime != 0 && !repeat.end
                            && stave.yamahaTime >= repeat.oneHouseTime
                            && stave.yamahaTime < repeat.oneHouseTime + stave.duration) {
                        stave.yamahaTime = repeat.towHouseTime;
                    }
                }
                // The Fine repeat is followed the same way. Only its end flag decides, and the
                // trailing cursor clears that flag after its own jump.
                if (Stave.mXmlParser.getFineRepeat().end
                        && stave.yamahaTime >= Stave.mXmlParser.getFineRepeat().endTime
                        && Stave.mXmlParser.getFineRepeat().endTime
                        + stave.duration > stave.yamahaTime) {
                    stave.yamahaTime = Stave.mXmlParser.getFineRepeat().startTime;
                }
                // On the last pass the leading cursor stops just before Fine.
                if (Stave.mXmlParser.getFineRepeat().start
                        && !Stave.mXmlParser.getFineRepeat().end
                        && Stave.mXmlParser.getFineRepeat().fineTime <= stave.yamahaTime
                        && Stave.mXmlParser.getFineRepeat().fineTime + stave.duration > stave.yamahaTime) {
                    // On the next step it moves back into Fine's window and is pulled back again,
                    // so it waits here until xmlTime reaches Fine and the loop ends.
                    stave.yamahaTime = Stave.mXmlParser.getFineRepeat().fineTime - 1;
                }
                if (Stave.mXmlParser.getFineRepeat().oneHouseTime != 0
                        && !Stave.mXmlParser.getFineRepeat().end
                        && stave.yamahaTime >= Stave.mXmlParser.getFineRepeat().oneHouseTime
                        && stave.yamahaTime < Stave.mXmlParser.getFineRepeat().oneHouseTime
                        + stave.duration) {
                    stave.yamahaTime = Stave.mXmlParser.getFineRepeat().towHouseTime;
                }

                // The leader is drawn through the three-argument drawRectStaff with its time and
                // the step length, before the trailing highlight.
                MeasureSymbol.drawRectStaff(stave.mHandler, (int) stave.yamahaTime,
                        stave.duration);
                MeasureSymbol.drawRectStaff(stave.mHandler, stave.currentBitmap,
                        (int) stave.xmlTime, stave.duration);
                try {
                    metronomePlay.playMetronome();
                    stave.prePlayTime = Stave.playTime;
                    Thread.sleep(50);
                    // The position is re-read unless playTime is 0, xmlTime is nonzero and
                    // playstate has left 2.
                    if (0 != Stave.playTime || stave.xmlTime == 0
                            || stave.midiPlayer.playstate == 2) {
                        Stave.playTime = stave.midiPlayer.getCurrentPosition();
                        stave.xmlTime = stave.xmlTime + (Stave.playTime - stave.prePlayTime)
                                / stave.midiPlayer.convert;
                        // Both cursors move by the same MIDI delta, so apart from jumps they stay
                        // 512 units apart.
                        stave.yamahaTime = stave.yamahaTime + (Stave.playTime - stave.prePlayTime)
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
            // yamahaTime is not reset here; playXmlYamaha sets it from xmlTime on the next start.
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
