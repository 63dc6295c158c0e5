/*
 * All fields are public Strings with no setters, written and read directly; any field not set
 * stays null.
 */
package com.lorritix.piano.model;

/**
 * 老师视频 (RecordVideo/GetTeacherVideoList).
 */
public class TeacherVideo {
	public String state, message, videoId, teacherId, videoType, videoSummary, videoImage, videoPath,
			videoUnitPrice, totalPv, totalBuy, totalLike, isFree, isLike, status, createDate;
}
