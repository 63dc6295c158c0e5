/*
 * Holds the state of one MusicXML score and its pager display. It decrypts and parses the score
 * file, derives the layout scale from the page size, decrypts each page image into staveMap and
 * walks every measure to assign pages. Calls go in the order initXML, initBitmap, xmlPrePare, then
 * playXml or playXmlYamaha, which start a PlayRunnable or YamahaPlayRunnable that reads and writes
 * xmlTime, duration, prePlayTime and the static playTime. A tap handled through isSelect stores a
 * start point in selectTime and midTime, and the next play call uses it up. Layout values, the
 * parser and several flags are static, so every instance shares them.
 */
package com.lorritix.piano.musicxml;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorritix.piano.usb.ContrastPoint;
import com.lorritix.piano.midifile.MidiPlayer;
import com.lorritix.piano.musicxml.att.MeasureEvent;
import com.lorritix.piano.musicxml.att.NoteEvent;
import com.lorritix.piano.musicxml.att.Repeat;
import com.lorritix.piano.musicxml.draw.MeasureSymbol;
import com.lorritix.pianostave.natives.PianoNatives;
import com.example.pianodemo.PointDrawables;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 对MusicXml谱面进行一系列初始化,五线谱前后关联等工作 提供监听方法等
 */
public class Stave {
	/**
	 * Message codes posted to mHandler: NOTE_CALLBACK by the pager adapter, PLAY_STOP and
	 * PLAY_NOTE by the play loops.
	 */
	public static final int NOTE_CALLBACK = 2000;
	public static final int PLAY_STOP = 2002;
	public static final int PLAY_NOTE = 2003;
	public static final int EVENT_CALLBACK = 2001;
	public static float pageHeight, pageWidth;
	public static float LineSpace, LineWidth;
	public static float staffTopMargin, staffLeftMargin;
	public static float measureDistance, staffDistance, staffHeight;
	public static float mEventX, mEventY;
	public static float NoteHeight;
	public static float NoteWidth = LineSpace * 3 / 2;
	public static MeasureEvent preEvent, nextEvent;
	public static MusicXmlParser mXmlParser;
	public static int startTime;
	/**
	 * MIDI position read from midiPlayer.getCurrentPosition during playback, or taken from a tap.
	 * A value near 0 makes the play methods start from page 0.
	 */
	public static float playTime = 0;
	public static int tempo = 120;
	/**
	 * Ratio of screen width to the score's page width, set in initBitmap. zoomH is the extra
	 * vertical factor from layout page height to decoded bitmap height, set when playback starts.
	 */
	public static float zoom = 1;
	Matrix matrix;
	public float zoomH = 1;
	/**
	 * Enables the contrast-point maps in initBitmap and the PLAY_NOTE message on every play step.
	 */
	public static boolean needContrast = false;
	public static Application mContext;
	public static String filePath = Environment.getExternalStorageDirectory()
			.getPath();
	public Map staveMap = new HashMap();
	private int pageNum;
	int pageViewSize = 0;
	int screenWidth = 1000;// 设备可见宽度
	private int screenHeight = 1000;// 设备可见高度
	int staveBitmapHeight = 1000;// 读取bitmap后记录下高度
	public int marginTop = 0;// 顶部空隙
	int currentBitmap = 0;// 当前播放哪一页
	/**
	 * Page shown in the pager when a note was tapped. upDataViewPage copies it into currentBitmap
	 * and sets it back to -1.
	 */
	private int touchBitmap = -1;// 点击到哪一页
	ViewPager mViewPager;
	Handler mHandler;
	MidiPlayer midiPlayer;
	float playNoteBarX = 0;
	float playNoteBarY = 0;
	float playNoteHeight = 0;

	/**
	 * Both are -1 when no tap is pending. isSelect sets them, and the play methods use them once
	 * and reset them.
	 */
	private float selectTime = -1;// 点击到的xml时间
	private float midTime = -1;// 点击时的midi时间
	private InputSource inputSource;
	private boolean canTouch = true;

	/**
	 * playTime at the previous poll. The difference from it drives both duration and the cursor
	 * step.
	 */
	float prePlayTime = 1;
	public float xmlTime;
	public float duration = 0;
	/**
	 * Page index as a string, mapped to a map from "x&y" keys to ContrastPoint. Created only in
	 * initBitmap, and only when needContrast is set.
	 */
	public HashMap hashMaps;
	private Bitmap redPoint;
	private Bitmap yellowPoint;

	public Stave(Application mContext) {
		Stave.mContext = mContext;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Example: 1200x1920 has ratio 0.625, so marginTop is -(1920 * 0.6 / 0.5625 - 1920) / 2 =
		// -(2048 - 1920) / 2 = -64. 1125x1920 (ratio about 0.586) takes the second branch: -(2000
		// - 1920) / 2 = -40. A ratio of 0.5625 or below leaves it at 0.
		if (screenWidth * 1.0f / screenHeight > 0.6) {
			marginTop = -(int) ((screenHeight * 0.6 / 0.5625 - screenHeight) / 2);
		} else if (screenWidth * 1.0f / screenHeight > 0.5625f) {
			marginTop = -(int) ((screenWidth / 0.5625 - screenHeight) / 2);
		}

		// Replaces the static default with the app's own external files directory and creates that
		// directory if it does not exist.
		filePath = Environment.getExternalStorageDirectory() + "/Android/data/"
				+ mContext.getPackageName() + "/files/";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Key and IV are kept in statics for the des3DecodeCBC calls in getFileInputSource and
		// initBitmap.
		PianoNatives.Key = PianoNatives.getKey();
		PianoNatives.Iv = PianoNatives.getIv();
	}

	/**
	 * Leading cursor of YamahaPlayRunnable, in score time, set by playXmlYamaha.
	 */
	float yamahaTime = 0;

	/**
	 * Walks the measures in order. Before each MeasureSymbol is built it sets the static preEvent
	 * and nextEvent to the neighbours, then gives the measure its page index and calls draw with
	 * the measure's index on a Canvas that has no bitmap.
	 */
	private void draw() {

		int k = 0;
		for (int i = 0; i < mXmlParser.getmEvents().size(); i++) {
			MeasureEvent measureEvent = mXmlParser.getmEvents().get(i);
			if (i > 0) {
				preEvent = mXmlParser.getmEvents().get(i - 1);
			}
			if (i < mXmlParser.getmEvents().size() - 1) {
				nextEvent = mXmlParser.getmEvents().get(i + 1);
			}

			MeasureSymbol measureSymbol = new MeasureSymbol(measureEvent,
					mXmlParser.getmPartList());
			// The page index rises at each new-page measure unless its number matches the first
			// measure's, so the first measure stays on page 0.
			if (measureEvent.isNewPage()
					&& measureEvent.getNumber() != mXmlParser.getmEvents()
							.get(0).getNumber()) {
				k++;
			}
			measureEvent.currentPage = k;
			measureEvent.setPageNumber(k);
			Canvas canvas = new Canvas();
			measureSymbol.draw(canvas, i);
		}

	}

	/**
	 * 解析xml输入流,得到MusicXmlParser
	 */
	private MusicXmlParser getFeed(InputSource inputSource) {
		// Any parse failure is logged and gives null, which initXML treats as a missing score.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 获得一个解析器SAXParser的工厂实例
			SAXParser parser = factory.newSAXParser();
			// 通过解析器工厂获得SAXParser解析器，
			XMLReader xmlReader = parser.getXMLReader();
			// 通过SAXParser解析器获得XMLReader对象
			MusicXmlHandler musicXmlHandler = new MusicXmlHandler();
			// 用于得到Haneler
			xmlReader.setContentHandler(musicXmlHandler);
			// Parsing runs synchronously, so the handler's parser is complete when it is returned.
			xmlReader.parse(inputSource);
			// 传如InputSource文件输入流执行具体的解析操作
			return musicXmlHandler.getParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole file into memory and decrypts it. If decryption throws, the raw bytes are
	 * parsed as they are; if reading fails, an InputSource with no stream is returned.
	 */
	private InputSource getFileInputSource(String path) {
		byte[] buffer;
		try {
			File file1 = new File(path);
			FileInputStream inputStream = new FileInputStream(file1);
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(1000);
			buffer = new byte[1000];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				byteArrayOut.write(buffer, 0, len);
			}
			inputStream.close();
			byteArrayOut.close();
			buffer = byteArrayOut.toByteArray();
			try {
				// DES3解密
				buffer = PianoNatives.des3DecodeCBC(
						PianoNatives.Key.getBytes(),
						PianoNatives.Iv.getBytes(), buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new InputSource();
		}
		return new InputSource(new ByteArrayInputStream(buffer));
	}

	/**
	 * Counts the first measure plus every later measure flagged as a new page. Example: new-page
	 * flags on measures 0, 12 and 25 give 3. initBitmap uses this count to load page images.
	 */
	private int initPageNum() {
		pageNum = 0;
		for (int i = 0; i < mXmlParser.getmEvents().size(); i++) {
			if (i == 0) {
				pageNum += 1;
			} else if (mXmlParser.getmEvents().get(i).isNewPage()) {
				pageNum += 1;
			}
		}
		return pageNum;
	}

	private void initViewPager() {

		// The adapter reads staveMap, pageViewSize and matrix, so initBitmap and the first steps
		// of xmlPrePare must run before this.
		StavePagerAdapter stavePagerAdapter = new StavePagerAdapter(this);
		mViewPager.setAdapter(stavePagerAdapter);
		mViewPager
				.setOnPageChangeListener(new StavePageChangeListender(this));
	}

	/**
	 * Returns the tapped note's x, or 0 when nothing is hit or touch is disabled; the caller
	 * treats 0 as no selection.
	 */
	final float isSelect(MeasureEvent event, float x, float y) {
		// Hit test on the measure box: y must fall within the staff height scaled by zoomH, and x
		// within the zoomed width.
		if (event.getY() * zoomH < y
				&& (event.getY() + staffHeight) * zoomH > y
				&& event.getX() < x
				&& (event.getX() + (event.getWidth() * zoom)) > x) {
			for (int i = 0; i < event.getNoteEvents().size(); i++) {
				NoteEvent noteEvent = event.getNoteEvents().get(i);

				float noteX = noteEvent.getNoteX();

				// A note takes taps from LineSpace to its left up to 2 LineSpace to its right.
				// With LineSpace 10 and noteX 300, x must lie in (290, 320).
				if ((x - noteX) < LineSpace * 2 && (noteX - x) < LineSpace) {
					if (!canTouch) {
						return 0;
					}
					// Stops any running playback so the play thread ends before the start point is
					// replaced.
					if (midiPlayer.playstate == 2) {
						midiPlayer.playstate = 3;
						midiPlayer.stopSound();
					}
					// Re-arms every repeat the way the play thread does after a full stop, because
					// the search below replays the jumps from time 0.
					if (mXmlParser.getFineRepeat().endTime != 0) {
						mXmlParser.getFineRepeat().end = true;
					}

					for (int j = 0; j < mXmlParser.getRepeats().size(); j++) {
						mXmlParser.getRepeats().get(j).end = true;
					}
					midTime = 0;
					selectTime = 0;
					// 从头按步长推进,直到到达点击的音符
					while (true) {
						// Same jump rules as PlayRunnable, but with exact equality, so a boundary
						// fires only when selectTime lands on it exactly.
						for (int j = 0; j < mXmlParser.getRepeats().size(); j++) {
							Repeat repeat = mXmlParser.getRepeats().get(j);
							if (selectTime == repeat.endTime
									&& repeat.endTime > repeat.startTime) {
								if (repeat.end) {
									selectTime = repeat.startTime;
									repeat.end = false;
								} else {
									repeat.end = true;
								}
							}
							if (repeat.oneHouseTime != 0 && !repeat.end
									&& selectTime == repeat.oneHouseTime) {
								selectTime = repeat.towHouseTime;
								repeat.end = true;
							}
						}
						if (mXmlParser.getFineRepeat().end
								&& selectTime == mXmlParser.getFineRepeat().endTime) {
							selectTime = mXmlParser.getFineRepeat().startTime;
							mXmlParser.getFineRepeat().end = false;
						}
						if (mXmlParser.getFineRepeat().start
								&& !mXmlParser.getFineRepeat().end
								&& mXmlParser.getFineRepeat().fineTime == selectTime) {
							// If Fine comes before the note, this sets playstate 3 and leaves the
							// loop, returning noteX without updating the page.
							midiPlayer.playstate = 3;
							mXmlParser.getFineRepeat().end = true;
							break;
						}
						if (mXmlParser.getFineRepeat().oneHouseTime != 0
								&& !mXmlParser.getFineRepeat().end
								&& selectTime == mXmlParser.getFineRepeat().oneHouseTime) {
							selectTime = mXmlParser.getFineRepeat().towHouseTime;
							mXmlParser.getFineRepeat().end = true;
						}

						MeasureSymbol.drawRectStaff(mHandler, -1,
								(int) selectTime, 1);
						// Example: a note starting at 100 is reached at selectTime 128 after four
						// steps, with midTime at 128 * convert. playXml then starts from these
						// values.
						if (selectTime >= noteEvent.getStartTime()) {
							currentBitmap = mViewPager.getCurrentItem();
							touchBitmap = mViewPager.getCurrentItem();
							// currentBitmap ends as the page of MeasureSymbol.measureEvent.
							// touchBitmap keeps the page the pager is showing, and upDataViewPage
							// later puts that into currentBitmap instead.
							currentBitmap = MeasureSymbol.measureEvent.currentPage;
							MeasureSymbol.drawRectStaff(mHandler,
									currentBitmap, noteEvent.getStartTime(), 1);
							break;
						}
						midTime += midiPlayer.convert * 32;
						selectTime += 32;
					}
					return noteEvent.getNoteX();

				}
			}
		}
		return 0;
	}

	/**
	 * x is already in screen units. y and the height are scaled by zoomH from layout height to
	 * bitmap height.
	 */
	private void setPlayNotePoint(float x, float y, float noteHeight) {
		playNoteBarX = x;
		playNoteBarY = zoomH * y;
		playNoteHeight = zoomH * noteHeight;
	}

	/**
	 * Keeps one point per page and "x&y" key. A new point replaces the stored one when none
	 * exists, its level is lower, or it is more than 1000 time units newer. Example: with a level
	 * 1 point stored at 5000, a level 1 point at 5800 is dropped and one at 6100 replaces it.
	 */
	public void addUsbNote(ContrastPoint p, int pageNum) {
		if (hashMaps != null && p != null) {
			HashMap page = (HashMap) hashMaps.get(pageNum + "");
			if (page == null) {
				page = new HashMap();
				hashMaps.put(pageNum + "", page);
			}
			String key = p.x + "&" + p.y;
			ContrastPoint pt = (ContrastPoint) page.get(key);
			if (pt == null || p.level < pt.level || p.time > pt.time + 1000) {
				page.put(key, p);
			}
		}
	}

	/**
	 * Shows the stored point at (x, y) on the page view found by its tag, creating an ImageView
	 * tagged "x&y" the first time. Level 0 draws red and level 1 yellow; level 2 or above, or
	 * needRemove, hides it. Pages the pager does not hold at the moment are skipped.
	 */
	public void drawResult(int pageNum, float x, float y, boolean needRemove) {
		if (needContrast) {
			HashMap page = (HashMap) hashMaps.get(pageNum + "");
			ContrastPoint p = (ContrastPoint) page.get(x + "&" + y);
			if (p != null) {

				int level = p.level;
				ViewGroup root = (ViewGroup) mViewPager.findViewWithTag(pageNum
						+ "");
				if (root != null) {
					ImageView view = (ImageView) root.findViewWithTag(x + "&"
							+ y);
					if (view == null) {
						view = new ImageView(mContext);
						view.setTag(x + "&" + y);
						root.addView(view);
					}
					view.setX(x);
					// y goes through zoomH and marginTop, like the play bar, so the point lines up
					// with the shifted page image.
					view.setY(y * zoomH + marginTop);
					view.setVisibility(View.VISIBLE);
					if (needRemove || level >= 2) {
						view.setVisibility(View.GONE);
						return;
					}
					if (level == 0) {
						view.setImageBitmap(redPoint);
					} else if (level == 1) {
						view.setImageBitmap(yellowPoint);
					}
				}
			}
		}
	}

	public void initBitmap(String filepath) {
		// Sets every layout static from the parsed defaults scaled to screen width, so initXML
		// must have set mXmlParser first.
		zoom = screenWidth / mXmlParser.getmDefaults().getPageWidth();
		pageHeight = mXmlParser.getmDefaults().getPageHeight() * zoom;
		pageWidth = mXmlParser.getmDefaults().getPageWidth() * zoom;
		// With zoom 0.9, LineSpace is 9 and LineWidth 0.9. A staff distance of 60 then gives
		// staffHeight 54 + 72 = 126.
		LineSpace = zoom * 10;
		LineWidth = LineSpace / 10;
		staffTopMargin = mXmlParser.getmDefaults().getTopMargin() * zoom;
		staffLeftMargin = mXmlParser.getmDefaults().getLeftMargin() * zoom;
		mEventX = staffLeftMargin;
		mEventY = staffTopMargin;
		staffDistance = mXmlParser.getmEvents().get(0).getStaffDistance()
				* zoom;
		staffHeight = staffDistance + 8 * LineSpace;

		// MeasureSymbol's static maps and lists are dropped so that values from an earlier call
		// are not reused by draw().
		if (MeasureSymbol.measureMap != null) {
			MeasureSymbol.measureMap = null;
		}
		if (MeasureSymbol.startNotations != null) {
			MeasureSymbol.startNotations = null;
		}
		if (MeasureSymbol.stopNotations != null) {
			MeasureSymbol.stopNotations = null;
		}
		if (MeasureSymbol.startSlur != null) {
			MeasureSymbol.startSlur = null;
		}
		if (MeasureSymbol.stopSlur != null) {
			MeasureSymbol.stopSlur = null;
		}

		preEvent = null;
		nextEvent = null;
		initPageNum();

		if (needContrast) {
			redPoint = BitmapFactory.decodeResource(mContext.getResources(),
					PointDrawables.redPoint);
			yellowPoint = BitmapFactory.decodeResource(mContext.getResources(),
					PointDrawables.yellowPoint);
			hashMaps = new HashMap();
		}
		Bitmap emptyBitmap = null;
		// Pages are read from filepath_1.png through filepath_N.png and stored decrypted under
		// 0-based keys. A page that fails is logged and left out, which lowers staveMap.size(),
		// the pager's page count.
		for (int i = 0; i < pageNum; i++) {
			try {
				File file1 = new File(filepath + "_" + (i + 1) + ".png");
				FileInputStream inputStream = new FileInputStream(file1);
				ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(
						1000);
				byte[] buffer = new byte[1000];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					byteArrayOut.write(buffer, 0, len);
				}
				inputStream.close();
				byteArrayOut.close();
				// DES3解密
				byte[] barray = PianoNatives.des3DecodeCBC(
						PianoNatives.Key.getBytes(),
						PianoNatives.Iv.getBytes(), byteArrayOut.toByteArray());
				staveMap.put(i, barray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null == emptyBitmap) {
				emptyBitmap = Bitmap.createBitmap(screenWidth, (int) pageHeight,
						Bitmap.Config.ARGB_4444);
			}
		}
		// draw runs last, after the statics it reads have been set.
		draw();
	}

	public void initXML(Context context, String xmlPath) {
		// If parsing fails, this shows a toast and finishes the context, which must be an
		// Activity.
		inputSource = getFileInputSource(xmlPath);
		mXmlParser = getFeed(inputSource);
		if (null == mXmlParser) {
			Toast.makeText(context, "谱子不存在!请删除重下书本！", Toast.LENGTH_SHORT).show();
			((Activity) context).finish();
		} else {
			mXmlParser.getmEvents().size();
		}
	}

	public void needContrast(boolean b) {
		Stave.needContrast = b;
	}

	public void playXml(final MetronomePlay metronomePlay) {
		// A pending tap start replaces playTime and xmlTime once and is then cleared to -1.
		if (midTime != -1) {
			playTime = midTime;
			xmlTime = selectTime;
			midTime = -1;
			selectTime = -1;
		}
		// A position near zero restarts at page 0 and score time 0.
		if (Math.abs(playTime) < 0.0001) {
			currentBitmap = 0;
			xmlTime = 0;
		}

		// Computed here because staveBitmapHeight is known only after the adapter has decoded a
		// page.
		zoomH = staveBitmapHeight / pageHeight;
		midiPlayer.seekTo(playTime);
		// Setting prePlayTime equal to playTime makes the first step's duration 0.
		prePlayTime = playTime;
		midiPlayer.playSound();
		Runnable runnable = new PlayRunnable(this, metronomePlay);

		Thread thread = new Thread(runnable);
		thread.start();

	}

	public void playXmlYamaha(final MetronomePlay metronomePlay) {

		if (midTime != -1) {
			playTime = midTime;
			xmlTime = selectTime;
			midTime = -1;
			selectTime = -1;
		}
		if (Math.abs(playTime) < 0.0001) {
			currentBitmap = 0;
			xmlTime = 0;
		}

		zoomH = staveBitmapHeight / pageHeight;
		midiPlayer.seekTo(playTime);
		prePlayTime = playTime;
		midiPlayer.playSound();
		// The leading cursor starts 512 score units ahead, so from xmlTime 0 it is 512.
		yamahaTime = (int) xmlTime + 512;
		Runnable runnable = new YamahaPlayRunnable(this, metronomePlay);

		Thread thread = new Thread(runnable);
		thread.start();

	}

	/**
	 * 移除小红点
	 */
	public void removePointView() {
		// Hides every stored point on pages the pager currently holds, then empties all page maps,
		// including those of pages not shown.
		if (mViewPager == null) {
			return;
		} else {
			if (!needContrast || hashMaps == null) {
				return;
			}
			for (int i = 0; i < pageViewSize; i++) {
				ViewGroup root = (ViewGroup) mViewPager.findViewWithTag(i + "");
				if (root == null) {
					continue;
				}
				HashMap page = (HashMap) hashMaps.get(i + "");
				if (page == null) {
					continue;
				}
				for (Map.Entry<String, ContrastPoint> entry : (Set<Map.Entry<String, ContrastPoint>>) page
						.entrySet()) {
					ContrastPoint p = entry.getValue();
					drawResult(i, p.x, p.y, true);
				}
			}
			hashMaps.clear();
		}
	}

	public void setCurrentBitmap(int index) {
		currentBitmap = index;
	}

	public void setTouch(boolean b) {
		canTouch = b;
	}

	public void xmlPrePare(ViewPager vp, Handler h, MidiPlayer mp) {
		// Must follow initBitmap, because pageViewSize copies staveMap.size() and the adapter
		// needs matrix. It also resets xmlTime to 0 and turns touch back on.
		mViewPager = vp;
		mHandler = h;
		midiPlayer = mp;
		canTouch = true;
		xmlTime = 0;
		pageViewSize = staveMap.size();
		matrix = new Matrix();
		initViewPager();
		mViewPager.postInvalidate();
		// After 10 ms, redraws the highlight if xmlTime is nonzero by then.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (xmlTime != 0) {
					MeasureSymbol.drawRectStaff(mHandler, currentBitmap,
							(int) xmlTime, 1);
				}

			}
		}, 10);
	}

	public void upDataViewPage(ViewPager mViewPager, Message msg) {
		// msg.obj carries a NoteEvent, with the note's y in arg1 and its height in arg2. Without
		// it, the last stored bar point is reused.
		if (null != msg.obj) {
			NoteEvent noteEvent = (NoteEvent) msg.obj;
			setPlayNotePoint(noteEvent.getNoteX(), msg.arg1, msg.arg2);
		}

		for (int i = 0; i < pageViewSize; i++) {
			View view = mViewPager.findViewWithTag(i + "");
			if (view == null) {
				continue;
			}
			ImageView imageView = (ImageView) view.findViewWithTag("playNoteBar"
					+ i);
			// A pending tap page overrides currentBitmap before the tags are compared.
			if (touchBitmap != -1) {
				currentBitmap = touchBitmap;
				touchBitmap = -1;
			}
			if (view.getTag().equals(currentBitmap + "")) {
				// With no bar x yet, the method returns at once and leaves the pages after this
				// one as they were.
				if (playNoteBarX == 0) {
					return;
				}
				imageView.setX(playNoteBarX);
				imageView.setY(playNoteBarY - 2 * LineSpace * zoomH
						+ marginTop);
				imageView.setRight((int) (2 * LineSpace * zoomH));
				imageView.setBottom((int) (playNoteHeight + 4 * LineSpace
						* zoomH));

			} else {
				// Pages other than the current one collapse their bar to zero size at the origin.
				imageView.setX(0);
				imageView.setY(0);
				imageView.setRight(0);
				imageView.setBottom(0);
			}

		}
	}

	/**
	 * Every callback is empty, and the Stave argument is not kept.
	 */
	class StavePageChangeListender implements OnPageChangeListener {

		public StavePageChangeListender(Stave stave) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}
}
