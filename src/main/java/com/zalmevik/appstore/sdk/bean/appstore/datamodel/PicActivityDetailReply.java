/*
 * Describes an activity whose detail is shown in place, as an AppStoreDataReply subclass. It holds
 * the activity's texts, a cover picture URL, a numeric id, a list of picture URLs and one linked
 * RecommendedInfo, each exposed through a plain get and set pair.
 */
package com.zalmevik.appstore.sdk.bean.appstore.datamodel;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreDataReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.RecommendedInfo;

import java.util.List;

/**
 * 不跳转活动详情数据。
 * 
 * @ClassName: PicActivityDetailReply
 * @Description: PicActivityDetailReply
 */
public class PicActivityDetailReply extends AppStoreDataReply {

	private static final long serialVersionUID = 8709346870498322536L;

	/**
	 * 活动名称。
	 */
	private String activityName;

	/**
	 * 活动副标题。
	 */
	private String activitySubHead;

	/**
	 * 活动描述。
	 */
	private String activityDesc;

	/**
	 * 活动图片url地址。
	 */
	private String activityPic;
	
	/**
	 * 不跳转活动Id。
	 */
	private long activityId;
	
	/**
	 * 图片url地址列表。
	 */
	private List<String> picList;
	
	/**
	 * 推荐内容对象。
	 */
	private RecommendedInfo objectInfo;

	/**
	 * Static access to the serialization version constant; keep it unchanged so stored instances
	 * stay readable.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivitySubHead() {
		return activitySubHead;
	}

	public void setActivitySubHead(String activitySubHead) {
		this.activitySubHead = activitySubHead;
	}

	public String getActivityDesc() {
		return activityDesc;
	}

	public void setActivityDesc(String activityDesc) {
		this.activityDesc = activityDesc;
	}

	public String getActivityPic() {
		return activityPic;
	}

	public void setActivityPic(String activityPic) {
		this.activityPic = activityPic;
	}

	/**
	 * Returns 0 when the id was never set, since the field is a primitive long.
	 */
	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	/**
	 * Unlike the list getters in RecommendColumnInfo or AdInfo, this returns the stored list as
	 * is. It is therefore null until setPicList is called.
	 */
	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	/**
	 * Returns null until setObjectInfo is called, so callers must check before reading it.
	 */
	public RecommendedInfo getObjectInfo() {
		return objectInfo;
	}

	public void setObjectInfo(RecommendedInfo objectInfo) {
		this.objectInfo = objectInfo;
	}
}
