/*
 * Serializable comment as shown to the current user. It holds the id, text and time, like and
 * reply counts, the app version it targets, a score out of 10, whether this user liked it, author
 * details and a new-reply flag.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 评论信息
 */
public class MobileCommentInfo implements Serializable {
	private static final long serialVersionUID = -2291108778911722431L;

	private long commentId;
	private String comment;
	/**
	 * commentTime is a long with no unit fixed in this class.
	 */
	private long commentTime;
	/**
	 * 点赞数
	 */
	private int upNum;
	/**
	 * 回复数
	 */
	private int replyNum;
	private String versionName;
	/**
	 * versionCode here is a long, while AppInfo and RecommendedInfo use int, so values moved
	 * between them need a narrowing cast.
	 */
	private long versionCode;
	/**
	 * 评分(满分 10)
	 */
	private int userScore;
	/**
	 * 当前用户是否已赞
	 */
	private boolean up;
	private String userPictureUrl;
	private String userName;
	private String device;
	private boolean hasNewReply;

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}

	public int getUpNum() {
		return upNum;
	}

	public void setUpNum(int upNum) {
		this.upNum = upNum;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public int getUserScore() {
		return userScore;
	}

	/**
	 * Stored as given with no range check. On the 10-point scale noted on the field, halving maps
	 * a score of 8 to 4 on a five-star display.
	 */
	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}

	public boolean isUp() {
		return up;
	}

	/**
	 * up and upNum are set separately, so a like toggle must change both. For example, up goes
	 * from false to true and upNum from 5 to 6.
	 */
	public void setUp(boolean up) {
		this.up = up;
	}

	public String getUserPictureUrl() {
		return userPictureUrl;
	}

	public void setUserPictureUrl(String userPictureUrl) {
		this.userPictureUrl = userPictureUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public boolean isHasNewReply() {
		return hasNewReply;
	}

	public void setHasNewReply(boolean hasNewReply) {
		this.hasNewReply = hasNewReply;
	}
}
