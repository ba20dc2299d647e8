/*
 * Describes an advertisement by its type, a declared picture count and a list of PictureInfo
 * entries.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告信息。
 * 
 * @ClassName: AdInfo
 * @Description: AdInfo
 */
public class AdInfo implements Serializable {

	private static final long serialVersionUID = -5039782899297309413L;

	/**
	 * 广告类型。
	 */
	private int adType;

	/**
	 * 广告图片个数。
	 */
	private int adPicNum;

	/**
	 * 广告图片列表。
	 */
	@SerializedName("picInfoList")
	private List<PictureInfo> pictureInfos;

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	/**
	 * adPicNum is set on its own and is not checked against the size of the picture list.
	 */
	public int getAdPicNum() {
		return adPicNum;
	}

	public void setAdPicNum(int adPicNum) {
		this.adPicNum = adPicNum;
	}

	/**
	 * Gson fills this list from the JSON key picInfoList. When that key is absent the field stays
	 * null, and this getter then stores an empty list, so callers never see null.
	 */
	public List<PictureInfo> getPictureInfos() {
		if (pictureInfos == null) {
			pictureInfos = new ArrayList<PictureInfo>();
		}
		return pictureInfos;
	}

	public void setPictureInfos(List<PictureInfo> pictureInfos) {
		this.pictureInfos = pictureInfos;
	}
}
