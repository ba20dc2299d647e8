/*
 * Activity reply holding activity info, an app and a recommended list, filled by Gson; the JSON
 * keys activityInfo and recommendList map to the first and last fields.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppInfo;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppStoreActivityInfo;
import com.zalmevik.appstore.sdk.bean.appstore.entity.RecommendedInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 流媒体定制信息访问</br>
 * 
 * 
 */
public class VideoActivityResultReply extends AppStoreDataReply {
	private static final long serialVersionUID = 4479666625494832568L;

	/**
	 * app商店公共活动信息
	 */
	@SerializedName("activityInfo")
	private AppStoreActivityInfo appStoreActivityInfo;
	/**
	 * app信息
	 */
	private AppInfo appInfo;
	@SerializedName("recommendList")
	private List<RecommendedInfo> recommendedInfos;

	public AppStoreActivityInfo getAppStoreActivityInfo() {
		return appStoreActivityInfo;
	}

	public void setAppStoreActivityInfo(AppStoreActivityInfo appStoreActivityInfo) {
		this.appStoreActivityInfo = appStoreActivityInfo;
	}

	/**
	 * Returns the stored AppInfo or null; unlike the recommended list, no default object is made.
	 */
	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/**
	 * A missing recommendList, or one set to null, becomes an empty list that is kept, so items
	 * added by callers stay in the reply.
	 */
	public List<RecommendedInfo> getRecommendedInfos() {
		if (recommendedInfos == null) {
			recommendedInfos = new ArrayList<RecommendedInfo>();
		}
		return recommendedInfos;
	}

	public void setRecommendedInfos(List<RecommendedInfo> recommendedInfos) {
		this.recommendedInfos = recommendedInfos;
	}
}
