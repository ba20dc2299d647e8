/*
 * Serializable recommendation slot. It holds an id and two names, int codes for slot type, corner
 * badge and play mode, a grade, a target package with its version, and a picture URL with a width.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * 推荐位对象
 */
public class RecommendedInfo implements Serializable {
	private static final long serialVersionUID = -3202806102440259931L;

	private long id;
	private String name;
	private String secondName;
	/**
	 * recommendedType, cornerType and playMode are int codes with no values defined here. All read
	 * 0 until set, which the class cannot tell apart from an explicitly set 0.
	 */
	private int recommendedType;
	private int cornerType;
	private int grade;
	private String packageName;
	private String pictureUrl;
	/**
	 * Only the width is kept, unlike AppInfo, which stores both width and height, so a layout must
	 * get the height elsewhere.
	 */
	private int pictureWidth;
	private int playMode;
	/**
	 * versionCode is an int and versionName a display string, mirroring the same pair in AppInfo.
	 * Numeric comparison should use the code.
	 */
	private int versionCode;
	private String versionName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	public int getRecommendedType() {
		return recommendedType;
	}

	public void setRecommendedType(int recommendedType) {
		this.recommendedType = recommendedType;
	}

	public int getCornerType() {
		return cornerType;
	}

	public void setCornerType(int cornerType) {
		this.cornerType = cornerType;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public int getPictureWidth() {
		return pictureWidth;
	}

	public void setPictureWidth(int pictureWidth) {
		this.pictureWidth = pictureWidth;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
