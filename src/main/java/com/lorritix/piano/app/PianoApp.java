/*
 * Application subclass that fills process-wide statics when the app starts: the device id, the
 * screen size in pixels and the session token. It also empties the shared upload maps and queue
 * that the adapter handlers use. instance stays null until onCreate runs, so getInstance can't be
 * used before then.
 */
package com.lorritix.piano.app;

import android.app.Application;
import android.util.DisplayMetrics;

import com.lorritix.piano.session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PianoApp extends Application {
	private static PianoApp instance;
	public static String machineId;
	public static int screenWidth;
	public static int screenHeight;
	public static String token;
	// 录音路径 -> "0" 未上传, "1" 正在上传, "2" 已传完
	public static Map<String, String> uploadStates = new HashMap<String, String>();
	// 等待上传的录音名
	public static List<String> uploadQueue = new ArrayList<String>();
	// 录音名 -> UploadTask
	public static Map<String, Object> uploadTasks = new HashMap<String, Object>();
	// 录音名 -> UploadInfo
	public static Map<String, Object> uploadInfos = new HashMap<String, Object>();

	public static PianoApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		machineId = DeviceInfo.getInstance(this).getMachineId();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		// These are the pixel sizes at startup; nothing here updates them after a rotation.
		screenHeight = metrics.heightPixels;
		uploadStates.clear();
		uploadQueue.clear();
		uploadTasks.clear();
		uploadInfos.clear();
		token = UserSession.getInstance().getToken();
	}
}
