/*
 * Serializable description of one app as returned by the store service. It holds identity (id,
 * name, package, version code and name), listing text and images, download data, and int codes for
 * object, upgrade and control types. It also holds a keyword highlight range and four independent
 * boolean flags. All fields are plain getter/setter pairs with no logic, so every primitive reads
 * 0 or false and every String reads null until set.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * 应用信息
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 630931568358604622L;

	private long id;
	private String name;
	private String packageName;
	/**
	 * versionCode is an int suited to numeric comparison, while versionName is display text.
	 * Compared as strings, "1.10" sorts before "1.9", so ordering should use the code, e.g. 12 >
	 * 11.
	 */
	private int versionCode;
	private String versionName;
	private String iconUrl;
	private String description;
	private String developer;
	/**
	 * downloadNumber, packageSize and price are longs with no unit fixed in this class, and each
	 * reads 0 until set.
	 */
	private long downloadNumber;
	private String downloadUrl;
	private int grade;
	private long packageSize;
	private long price;
	/**
	 * The checksum string is kept as delivered, and this class does not compute or compare it.
	 */
	private String md5Sign;
	/**
	 * objectType, upgradeType and controlMode are int codes whose values are not defined in this
	 * class.
	 */
	private int objectType;
	/**
	 * lastUpdateDate is kept as a String, not a parsed date, so its format is whatever the reply
	 * supplied.
	 */
	private String lastUpdateDate;
	private String releasenote;
	private int upgradeType;
	private int controlMode;
	private String recommendPic;
	private String adPictureUrl;
	/**
	 * Picture size is stored as two ints. For example, width 400 and height 200 give a 2:1 aspect
	 * ratio for a layout to keep.
	 */
	private int pictureWidth;
	private int pictureHeight;
	/**
	 * 关键字在名称中的起止位置
	 */
	private int keywordStartPos;
	/**
	 * Paired with keywordStartPos. Both default to 0, so an unset range reads as start 0, end 0.
	 */
	private int keywordEndPos;
	/**
	 * Four independent flags, each false until set. Nothing here enforces any combination between
	 * them.
	 */
	private boolean manageFlag;
	private boolean runFlag;
	private boolean uninstallFlag;
	private boolean updateFlag;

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

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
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

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public long getDownloadNumber() {
		return downloadNumber;
	}

	public void setDownloadNumber(long downloadNumber) {
		this.downloadNumber = downloadNumber;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public long getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(long packageSize) {
		this.packageSize = packageSize;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public String getMd5Sign() {
		return md5Sign;
	}

	public void setMd5Sign(String md5Sign) {
		this.md5Sign = md5Sign;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public String getReleasenote() {
		return releasenote;
	}

	public void setReleasenote(String releasenote) {
		this.releasenote = releasenote;
	}

	public int getUpgradeType() {
		return upgradeType;
	}

	public void setUpgradeType(int upgradeType) {
		this.upgradeType = upgradeType;
	}

	public int getControlMode() {
		return controlMode;
	}

	public void setControlMode(int controlMode) {
		this.controlMode = controlMode;
	}

	public String getRecommendPic() {
		return recommendPic;
	}

	public void setRecommendPic(String recommendPic) {
		this.recommendPic = recommendPic;
	}

	public String getAdPictureUrl() {
		return adPictureUrl;
	}

	public void setAdPictureUrl(String adPictureUrl) {
		this.adPictureUrl = adPictureUrl;
	}

	public int getPictureWidth() {
		return pictureWidth;
	}

	public void setPictureWidth(int pictureWidth) {
		this.pictureWidth = pictureWidth;
	}

	public int getPictureHeight() {
		return pictureHeight;
	}

	public void setPictureHeight(int pictureHeight) {
		this.pictureHeight = pictureHeight;
	}

	public int getKeywordStartPos() {
		return keywordStartPos;
	}

	public void setKeywordStartPos(int keywordStartPos) {
		this.keywordStartPos = keywordStartPos;
	}

	public int getKeywordEndPos() {
		return keywordEndPos;
	}

	public void setKeywordEndPos(int keywordEndPos) {
		this.keywordEndPos = keywordEndPos;
	}

	public boolean isManageFlag() {
		return manageFlag;
	}

	public void setManageFlag(boolean manageFlag) {
		this.manageFlag = manageFlag;
	}

	public boolean isRunFlag() {
		return runFlag;
	}

	public void setRunFlag(boolean runFlag) {
		this.runFlag = runFlag;
	}

	public boolean isUninstallFlag() {
		return uninstallFlag;
	}

	public void setUninstallFlag(boolean uninstallFlag) {
		this.uninstallFlag = uninstallFlag;
	}

	public boolean isUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}
}
