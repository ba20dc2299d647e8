/*
 * Holds a page of comments, a total count and an int array, scoreRange. The comment list getter
 * never returns null. getScoreRange returns null until an array is set and hands out the stored
 * array itself, so changes to its elements reach this reply.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用评论列表
 */
public class MobileCommentInfoReply extends AppStoreDataReply {
	private static final long serialVersionUID = -5977389802141001974L;
	
	/**
	 * 评论列表
	 */
	private List<MobileCommentInfo> mobileCommentInfo;
	
	
	/**
	 * 总数
	 */
	private int totalNum;
	
	private int[] scoreRange;

	public List<MobileCommentInfo> getMobileCommentInfo() {
		if(mobileCommentInfo == null)
			mobileCommentInfo = new ArrayList<MobileCommentInfo>();
		return mobileCommentInfo;
	}

	public void setMobileCommentInfo(List<MobileCommentInfo> mobileCommentInfo) {
		this.mobileCommentInfo = mobileCommentInfo;
	}

	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int[] getScoreRange() {
		return scoreRange;
	}

	public void setScoreRange(int[] scoreRange) {
		this.scoreRange = scoreRange;
	}	
	
}
