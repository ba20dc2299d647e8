/*
 * Describes one recommended activity, with activityType choosing between ACTIVITY_TYPE_APP and
 * ACTIVITY_TYPE_PIC. It holds ids, a package name, texts, several picture URLs, a position code, a
 * picture URL list and a VideoInfo list. SerializedName annotations give three fields JSON keys
 * that differ from their Java names. The two list getters store an empty list on first access,
 * while every other reference getter can return null.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动推荐数据详情
 * 
 * @ClassName: AppStoreActivityInfo
 * @Description: AppStoreActivityInfo
 */
public class AppStoreActivityInfo implements Serializable {

	private static final long serialVersionUID = -7766810151749874231L;
	
	/**
	 * 活动类型：应用。
	 */
	public static final int ACTIVITY_TYPE_APP = 0;
	
	/**
	 * 活动类型：图片。
	 */
	public static final int ACTIVITY_TYPE_PIC = 1;

	/**
	 * 包名。
	 */
	private String packageName;

	/**
	 * 应用Id或图片活动id。
	 */
	private long activityId;

	/**
	 * 活动名称。
	 */
	private String activityName;

	/**
	 * 活动描述。
	 */
	private String activityDesc;
	
	/**
	 * 活动类型：应用0，图片1。
	 */
	private int activityType;

	/**
	 * 详情图片url地址。
	 */
	private String activityUrl;

	/**
	 * 活动图片url地址。
	 */
	@SerializedName("activityPic")
	private String activityPicture;
	
	/**
	 * video活动图片url地址。
	 */
	@SerializedName("defaultVideoPic")
	private String activityPictureVideo;
	
	/**
	 * 活动详情图片url地址。
	 */
	@SerializedName("activityDescPic")
	private String activityDescPicture;

	/**
	 * 位置编号。
	 */
	private int positionCode;

	/**
	 * 应用ID。
	 */
	private long appId;
	
	/**
	 * 图片url地址列表。
	 */
	private List<String> pics;
	
	/**
	 * video信息列表。
	 */
	@SerializedName("videoList")
	private List<VideoInfo> videoInfos;

	/**
	 * Compare against ACTIVITY_TYPE_APP (0) and ACTIVITY_TYPE_PIC (1). Other values are stored
	 * unchecked, and an unset field reads 0, which is the app type.
	 */
	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	/**
	 * Backed by the JSON key activityPic through the annotation on the field.
	 */
	public String getActivityPicture() {
		return activityPicture;
	}

	public void setActivityPicture(String activityPicture) {
		this.activityPicture = activityPicture;
	}

	public int getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(int positionCode) {
		this.positionCode = positionCode;
	}

	/**
	 * Stored separately from activityId; this class never keeps the two in step.
	 */
	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getActivityDesc() {
		return activityDesc;
	}

	public void setActivityDesc(String activityDesc) {
		this.activityDesc = activityDesc;
	}

	/**
	 * Stores an empty list when pics is null, so the result is never null and can be added to in
	 * place.
	 */
	public List<String> getPics() {
		if (pics == null) {
			pics = new ArrayList<String>();
		}
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	/**
	 * Gson reads this from the JSON key videoList. A missing key leaves the field null until this
	 * getter replaces it with a stored empty list.
	 */
	public List<VideoInfo> getVideoInfos() {
		if (videoInfos == null) {
			videoInfos = new ArrayList<VideoInfo>();
		}
		return videoInfos;
	}

	public void setVideoInfos(List<VideoInfo> videoInfos) {
		this.videoInfos = videoInfos;
	}

	/**
	 * Mapped from the JSON key defaultVideoPic.
	 */
	public String getActivityPictureVideo() {
		return activityPictureVideo;
	}

	public void setActivityPictureVideo(String activityPictureVideo) {
		this.activityPictureVideo = activityPictureVideo;
	}

	/**
	 * Mapped from the JSON key activityDescPic.
	 */
	public String getActivityDescPicture() {
		return activityDescPicture;
	}

	public void setActivityDescPicture(String activityDescPicture) {
		this.activityDescPicture = activityDescPicture;
	}
}
