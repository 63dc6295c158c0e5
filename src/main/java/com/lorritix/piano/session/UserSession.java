/*
 * Lazily created singleton whose getters and setters go straight to SharedPreferences on every
 * call. Nothing is cached in the object, so a value written by sign-in is seen at once. Missing
 * keys read as "", except pageTimestamp, which reads "0", and allowMobile, which reads "false".
 * All values are strings.
 */
package com.lorritix.piano.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorritix.piano.app.PianoApp;

/**
 * The signed-in user's values, kept in the app's SharedPreferences ("user_session") where
 * sign-in writes them.
 */
public class UserSession {
	public static final String PREFS = "user_session";
	private static UserSession instance;

	/**
	 * Synchronized so that two threads asking at the same time for the first instance cannot build
	 * two instances.
	 */
	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return PianoApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String get(String key, String def) {
		return prefs().getString(key, def);
	}

	private void put(String key, String value) {
		// commit writes synchronously before returning, so a read right after sees the new value.
		prefs().edit().putString(key, value).commit();
	}

	public String getNickName() {
		return get("nickName", "");
	}

	public String getAvatar() {
		return get("avatar", "");
	}

	public String getToken() {
		return get("token", "");
	}

	public String getAccountId() {
		return get("accountId", "");
	}

	public String getHxAccount() {
		return get("hxAccount", "");
	}

	public String getPageTimestamp() {
		return get("pageTimestamp", "0");
	}

	public String getAllowMobile() {
		return get("allowMobile", "false");
	}

	public void setAllowMobile(String allowMobile) {
		put("allowMobile", allowMobile);
	}

	public String getUid() {
		return get("uid", "");
	}

	public String getAccountName() {
		return get("accountName", "");
	}

	public void setKfAccount(String kfAccount) {
		put("kfAccount", kfAccount);
	}

	public String getStartPageImageUrl() {
		return get("startPageImageUrl", "");
	}

	public void setStartPageImageUrl(String url) {
		put("startPageImageUrl", url);
	}
}
