/*
 * Flat holder for one recording found by a video search. The setters only assign fields, and the
 * class has no other behavior.
 */
package com.lorritix.piano.model;

/**
 * 录音视频搜索结果 (RecordVideo/Search); the receiver reads the fields.
 */
public class VideoRecord {
	/**
	 * Every value is a String, counts and ids included. Whoever reads praiseCount, commentCount or
	 * unitPrice must parse them, and any field that is never set stays null.
	 */
	public String uploadDate, userAvatar, teacherName, bookName, recordName, staffId, accountId, recordId, praiseCount, comment, organization, unitPrice, staffName, markResult, status, bookId, category, fileType, accountName, recordUrl, commentCount;

	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	/**
	 * markResult and status are stored as raw strings, with no check on their values.
	 */
	public void setMarkResult(String markResult) {
		this.markResult = markResult;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * The address is stored exactly as given; it is not checked here.
	 */
	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
}
