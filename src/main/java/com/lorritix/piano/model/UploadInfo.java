/*
 * Mutable record of one queued upload, kept in PianoApp.uploadInfos by recording name and updated
 * in place by ProgressHandler.
 */
package com.lorritix.piano.model;

/**
 * 一条排队上传的录音 (RecordListAdapter.saveUploadRecord)；RecordUploader 读字段发送，progress 是已传的百分比
 */
public class UploadInfo {
	public String userId, accountId, title, tag, filePath, description, remark, token, key, category, time;
	public boolean uploaded;
	/**
	 * recordId is an int here, while RecordDao rows carry the id as a string.
	 */
	public int recordId;
	/**
	 * ProgressHandler writes this field directly from a PROGRESS message's arg1, not through a
	 * setter; rows read it back with getProgress.
	 */
	public int progress;

	public int getProgress() {
		return progress;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
}
