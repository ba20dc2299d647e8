/*
 * Plain holder pairing a PackageInfo with two flags, valid and video. They start as false, false
 * and null, and the setters apply no checks between them.
 */
package com.zalmevik.hitv.download.bean;

import android.content.pm.PackageInfo;

public class ValidPackageInfo {

	private boolean valid;
	private boolean video;
	private PackageInfo packageInfo;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}
}
