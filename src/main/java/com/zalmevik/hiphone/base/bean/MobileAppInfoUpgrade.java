/*
 * Pairs a store-side app record with what is known about the locally installed copy: name, size,
 * icon, version name and code, and install time. It also holds three UI flags for checked,
 * uninstall and expanded state. Instances are Serializable with a fixed serialVersionUID.
 */
package com.zalmevik.hiphone.base.bean;

import android.graphics.drawable.Drawable;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

import java.io.Serializable;

public class MobileAppInfoUpgrade implements Serializable {

	/**
	 * Kept fixed so that previously serialized instances still read back after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 6141499222207464068L;
	/**
	 * Serialized along with this object, so a non-null MobileAppInfo must itself be Serializable,
	 * or writing fails with NotSerializableException.
	 */
	private MobileAppInfo mobileAppInfo;
	private String name;
	private long localPackageSize;
	/**
	 * Drawable is not serializable, so the icon is transient and comes back null after
	 * deserialization until setAppIcon is called again.
	 */
	private transient Drawable appIcon;
	private String localVersionName;
	private long localVersionCode;
	/**
	 * Not set by the constructor, so it stays 0 until setLastInstallTime is called.
	 */
	private long lastInstallTime;
	private boolean isChecked = false;
	private boolean isUninstall = false;
	private boolean isExpanded = false;

	public MobileAppInfoUpgrade(MobileAppInfo app, String name, long localPackageSize, Drawable appIcon, String localVersionName, long localVersionCode) {
		this.mobileAppInfo = app;
		this.name = name;
		this.localPackageSize = localPackageSize;
		this.localVersionName = localVersionName;
		this.localVersionCode = localVersionCode;
		this.appIcon = appIcon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLocalPackageSize() {
		return localPackageSize;
	}

	public void setLocalPackageSize(long localPackageSize) {
		this.localPackageSize = localPackageSize;
	}
	
	public String getLocalVersionName() {
		return localVersionName;
	}

	public void setLocalVersionName(String localVersionName) {
		this.localVersionName = localVersionName;
	}

	public long getLocalVersionCode() {
		return localVersionCode;
	}

	public void setLocalVersionCode(long localVersionCode) {
		this.localVersionCode = localVersionCode;
	}

	public MobileAppInfo getMobileAppInfo() {
		return mobileAppInfo;
	}

	public void setMobileAppInfo(MobileAppInfo mobileAppInfo) {
		this.mobileAppInfo = mobileAppInfo;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public long getLastInstallTime() {
		return lastInstallTime;
	}

	public void setLastInstallTime(long lastInstallTime) {
		this.lastInstallTime = lastInstallTime;
	}

	public boolean isUninstall() {
		return isUninstall;
	}

	public void setUninstall(boolean isUninstall) {
		this.isUninstall = isUninstall;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
