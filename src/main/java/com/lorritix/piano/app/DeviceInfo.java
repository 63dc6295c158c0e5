/*
 * Keeps the application context and reports device and app facts taken from Build, Settings and
 * PackageManager. getInstance builds a new instance only when it is given a context whose
 * application context differs from the one it holds.
 */
package com.lorritix.piano.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceInfo {
	private static DeviceInfo instance;
	private final Context context;

	private DeviceInfo(Context context) {
		// Holding only the application context keeps the static instance from holding on to an
		// activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		// The test compares object identity, so a new instance is made only when the application
		// context object differs.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	/**
	 * ANDROID_ID, or an id made once and kept in the preferences where the system has none.
	 */
	public String getMachineId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		id = prefs.getString("machineId", null);
		if (id == null) {
			// 32 hex characters: the UUID string with its four dashes removed.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is stored before it is returned and later
			// calls read the same value.
			prefs.edit().putString("machineId", id).commit();
		}
		return id;
	}

	public String getOsType() {
		return "Android";
	}

	public String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getOsVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getDevice() {
		return Build.DEVICE;
	}

	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string, not null, when the package lookup fails.
			return "";
		}
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}
}
