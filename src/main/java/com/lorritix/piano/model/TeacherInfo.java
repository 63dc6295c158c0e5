/*
 * Immutable teacher list entry: the constructor fixes all six values, and the getters only read
 * them back.
 */
package com.lorritix.piano.model;

/**
 * 老师信息 for the teacher list; vip and auth are "true"/"false", longitude and latitude strings
 * ("" or "0" when unknown).
 */
public class TeacherInfo {
	private final String name, vip, auth, avatar, longitude, latitude;

	/**
	 * Arguments are stored as given, null included; the flags and coordinates stay strings for the
	 * reader to parse.
	 */
	public TeacherInfo(String name, String vip, String auth, String avatar, String longitude, String latitude) {
		this.name = name;
		this.vip = vip;
		this.auth = auth;
		this.avatar = avatar;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getName() {
		return name;
	}

	public String getVip() {
		return vip;
	}

	public String getAuth() {
		return auth;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
