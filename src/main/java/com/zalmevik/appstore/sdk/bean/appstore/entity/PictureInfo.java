/*
 * Describes one ad picture: its URL, name, read flag, priority and the RecommendedInfo it links
 * to.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 广告图片信息。
 * 
 * @ClassName: PictureInfo
 * @Description: PictureInfo
 */
public class PictureInfo implements Serializable {

	private static final long serialVersionUID = 5289791931991984544L;
	
	/**
	 * 广告图片url地址。
	 */
	private String pictureUrl;
	
	/**
	 * 广告图片名称。
	 */
	@SerializedName("adName")
	private String pictureName;
	
	/**
	 * 是否已读标志。
	 */
	private boolean isRead = false;
	
	/**
	 * 优先级。
	 */
	private int priority;
	
	/**
	 * 推荐内容对象。
	 */
	@SerializedName("hrefInfo")
	private RecommendedInfo recommendedInfo;

	/**
	 * Gson fills pictureName from the JSON key adName because of the annotation on the field.
	 */
	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	/**
	 * isRead starts false and changes only through setRead.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/**
	 * Plain int priority with a default of 0; no ordering is applied here.
	 */
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * Mapped from the JSON key hrefInfo. It stays null when that key is absent, so callers must
	 * check before use.
	 */
	public RecommendedInfo getRecommendedInfo() {
		return recommendedInfo;
	}

	public void setRecommendedInfo(RecommendedInfo recommendedInfo) {
		this.recommendedInfo = recommendedInfo;
	}
}
