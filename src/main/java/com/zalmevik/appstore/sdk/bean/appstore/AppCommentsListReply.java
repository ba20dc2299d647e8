/*
 * Comment list reply: whether commenting is allowed, the total number of comments, the comment
 * list, the result code of posting a comment and two range arrays.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.AppComments;

import java.util.ArrayList;
import java.util.List;

/**
 * app评论列表回包</br>
 * 
 * 
 */
public class AppCommentsListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -8525064203729187654L;

	private boolean canComment; // 是否可以发表评论
	private int totalNum = 0; // 评论的总量
	private List<AppComments> commentList = null;
	private int resultCode;// 发表评论后结果
	private int[] commentRange; // 评论范围控制
	private long[] numRange; // 数字范围控制

	public boolean isCanComment() {
		return canComment;
	}

	public void setIsCanComment(boolean canComment) {
		this.canComment = canComment;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalCount) {
		this.totalNum = totalCount;
	}

	/**
	 * Creates and keeps an empty list on first read when none is set, so a reply without comments
	 * yields an empty, modifiable list instead of null.
	 */
	public List<AppComments> getCommentList() {
		if (commentList == null) {
			commentList = new ArrayList<AppComments>();
		}
		return commentList;
	}

	public void setCommentList(List<AppComments> list) {
		this.commentList = list;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Returns the array itself, not a copy, so changes by the caller show in this reply; it stays
	 * null unless set or parsed.
	 */
	public int[] getCommentRange() {
		return commentRange;
	}

	public void setCommentRange(int[] commentRange) {
		this.commentRange = commentRange;
	}

	public long[] getNumRange() {
		return numRange;
	}

	public void setNumRange(long[] numRange) {
		this.numRange = numRange;
	}

}
