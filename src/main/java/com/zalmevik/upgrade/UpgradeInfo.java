package com.zalmevik.upgrade;

import java.io.Serializable;

/**
 * The upgrade server's answer for this app: whether a newer version exists and where to get it.
 */
public class UpgradeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** No newer version */
	public static final int UPDATE_NONE = 0;
	/** A newer version the user may skip */
	public static final int UPDATE_OPTIONAL = 1;
	/** A newer version without which the app must not go on */
	public static final int UPDATE_FORCED = 2;

	private int updateFlag;
	private int targetVersion;
	private String versionName;
	private String downloadUrl;
	private long fileSize;
	private String md5;
	private String description;

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

	public int getTargetVersion() {
		return targetVersion;
	}

	public void setTargetVersion(int targetVersion) {
		this.targetVersion = targetVersion;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isForced() {
		return updateFlag == UPDATE_FORCED;
	}

	@Override
	public String toString() {
		return "UpgradeInfo [updateFlag=" + updateFlag + ", targetVersion=" + targetVersion
				+ ", versionName=" + versionName + ", downloadUrl=" + downloadUrl + ", fileSize="
				+ fileSize + ", md5=" + md5 + "]";
	}
}
