/*
 * Holds one row of upgrade data for display: an AppInfo from the store SDK plus a name, size,
 * picture URL, version string, icon and local version code, all given to the constructor. Package
 * info, last install time and last run time are filled in later through setters. getAppInfo
 * creates and keeps an empty AppInfo on first access, so callers never receive null from it.
 */
package com.zalmevik.cde.store.bean;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.zalmevik.appstore.sdk.bean.appstore.entity.AppInfo;

import java.io.Serializable;

public class AppInfoUpgrade implements Serializable {

    /**
     * Fixed stream identifier; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5453275599749930407L;
    String mName;
    long mAppsize;
    String mPicurl ;
    AppInfo mInfo ;
    String mVersion ;
    int localVersionCode;
    Drawable appIcon;



    /**
     * The icon comes before the version string in this parameter list, so positional callers must
     * follow this exact order.
     */
    public AppInfoUpgrade(AppInfo mInfo, String Name, long Appsize, String Picurl, Drawable appIcon, String appVersion,
                          int localVersionCode) {

        this.mInfo = mInfo;
        this.mName = Name;
        this.mAppsize = Appsize;
        this.mPicurl = Picurl;
        this.mVersion = appVersion;
        this.appIcon = appIcon;
        this.localVersionCode = localVersionCode;
    }

    public int getLocalVersionCode() {
		return localVersionCode;
	}

	public void setLocalVersionCode(int localVersionCode) {
		this.localVersionCode = localVersionCode;
	}

	public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmAppsize(long mAppsize) {
        this.mAppsize = mAppsize;
    }

    public void setmPicurl(String mPicurl) {
        this.mPicurl = mPicurl;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setmVersion(String mVersion) {
        this.mVersion = mVersion;
    }

public void setmInfo(AppInfo mInfo) {
        this.mInfo = mInfo;
    }

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

/**
 * The created AppInfo is stored in mInfo, so later calls return the same object and changes made
 * through it persist.
 */
public AppInfo getAppInfo(){
        if(mInfo == null){
            mInfo = new AppInfo();
        }
        return mInfo;
    }
    
    public String getName(){
        return mName;
    }
    
    public long getAppSize(){
        return mAppsize;
    }
    
    public String getUrl(){
        return mPicurl;
    }
    
    public String getVersion(){
        return mVersion;
    }

    /**
     * Not set by the constructor; these stay null and 0 until their setters are called.
     */
    private PackageInfo packageInfo = null;
    private long lastInstallTime = 0;
    private long lastRunTime = 0;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public long getLastInstallTime() {
        return lastInstallTime;
    }

    public void setLastInstallTime(long lastInstallTime) {
        this.lastInstallTime = lastInstallTime;
    }

    public long getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }
}
