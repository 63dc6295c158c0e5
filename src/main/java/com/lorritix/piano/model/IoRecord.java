/*
 * Holds one income or expense entry of gold beans as strings. It is filled through the setters and
 * read from the public fields. Every value is a String, so the reader must parse numeric ones such
 * as beanCount or lastGoldBean, and fields that are never set stay null.
 */
package com.lorritix.piano.model;

/**
 * 金豆收支记录 (GB/IODetail); the receiver reads the fields.
 */
public class IoRecord {
	public String state, message, remark, id, beanCount, comment, createDate, io, lastGoldBean, transCategoryDesc;

	public void setState(String state) {
		this.state = state;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBeanCount(String beanCount) {
		this.beanCount = beanCount;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setIo(String io) {
		this.io = io;
	}

	public void setLastGoldBean(String lastGoldBean) {
		this.lastGoldBean = lastGoldBean;
	}

	public void setTransCategoryDesc(String transCategoryDesc) {
		this.transCategoryDesc = transCategoryDesc;
	}
}
