/*
 * Serializable comment record holding an id, text, author, creation time and two separate vote
 * counters.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * 应用评论
 */
public class AppComments implements Serializable {
	private static final long serialVersionUID = -3123403725657264812L;

	private long commentId;
	private String commentContent;
	private String createdBy;
	private long createdDate;
	private long thumbsUp;
	private long thumbsDown;

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * createdDate is a raw long, and this class fixes no unit or epoch for it.
	 */
	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Up and down votes are stored as separate longs, so a net score is left to the caller. For
	 * example, 12 up and 3 down gives 9.
	 */
	public long getThumbsUp() {
		return thumbsUp;
	}

	public void setThumbsUp(long thumbsUp) {
		this.thumbsUp = thumbsUp;
	}

	public long getThumbsDown() {
		return thumbsDown;
	}

	public void setThumbsDown(long thumbsDown) {
		this.thumbsDown = thumbsDown;
	}
}
