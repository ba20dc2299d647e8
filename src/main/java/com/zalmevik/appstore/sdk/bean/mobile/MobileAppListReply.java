/*
 * Holds a page of app entries together with list metadata: group and total counts, provider,
 * picture link, description, title, last update time and a paging context string. The entries come
 * in three lists, the main list, banners and tags, and each getter creates its list empty when it
 * is null. toString reads the fields directly rather than through the getters, so it reports lists
 * that were never touched as null.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息列表数据实体
 */
public class MobileAppListReply extends AppStoreDataReply {

	private static final long serialVersionUID = 8307118689248240875L;
	private int groupNum;
	private String serviceProvider;
	private String picUrl;
	private String desc;
	private int totalNum;
	
	
	/**
	 * Stays 0 until set; no unit or conversion is applied here.
	 */
	private long lastUpdateTime;

	private String title;

	private List<MobileAppInfo> bannersAppInfos;

	private List<MobileAppInfo> tagsAppInfos;

    private List<MobileAppInfo> mobileAppInfos;
    
    //分页字段
    private String contextData;

	public MobileAppListReply() {
	}
	
	/**
	 * 分组数
	 * @return
	 */
	public int getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}

	
	/**
	 * 服务供应商
	 * @return
	 */
	public String getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(String serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	
	/**
	 * 图片地址
	 * @return
	 */
	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	
	/**
	 * 描述
	 * @return
	 */
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
	/**
	 * 总数
	 * @return
	 */
	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	
	
    /**
     * 信息体列表
     * @return
     */
    public List<MobileAppInfo> getMobileAppInfos() {
        // The lazily created list is stored, so later calls return the same instance and additions
        // through it persist in this reply.
        if(mobileAppInfos ==null)
        	mobileAppInfos = new ArrayList<MobileAppInfo>();
        return mobileAppInfos;
    }

    /**
     * 信息体列表
     * @param mobileAppInfos
     */
    public void setMobileAppInfos(List<MobileAppInfo> mobileAppInfos) {
        this.mobileAppInfos = mobileAppInfos;
    }
	
	/**
	 * 头信息
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * 最后更新时间
	 * @return
	 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * 焦点图
	 * @return
	 */
	public List<MobileAppInfo> getBannersAppInfos() {
		// Banners follow the same null-to-empty rule as the main list, and so do tags.
		if(bannersAppInfos ==null)
			bannersAppInfos = new ArrayList<MobileAppInfo>();
		return bannersAppInfos;
	}

	public void setBannersAppInfos(List<MobileAppInfo> bannersAppInfos) {
		this.bannersAppInfos = bannersAppInfos;
	}

	/**
	 * 标签信息
	 * @return
	 */
	public List<MobileAppInfo> getTagsAppInfos() {
		if(tagsAppInfos ==null)
			tagsAppInfos = new ArrayList<MobileAppInfo>();
		return tagsAppInfos;
	}

	public void setTagsAppInfos(List<MobileAppInfo> tagsAppInfos) {
		this.tagsAppInfos = tagsAppInfos;
	}

	/**
	 * Returned exactly as set, possibly null; this class does not interpret it.
	 */
	public String getContextData() {
		return contextData;
	}

	public void setContextData(String contextData) {
		this.contextData = contextData;
	}

	@Override
	public String toString() {
		// Example: a fresh reply prints "mobileAppInfos=null", but after one call to
		// getMobileAppInfos() it prints "mobileAppInfos=[]". Each list element is rendered by its
		// own toString.
		return "MobileAppListReply{" +
				"totalNum=" + totalNum +
				", picUrl='" + picUrl + '\'' +
				", desc='" + desc + '\'' +
				", title='" + title + '\'' +
				", lastUpdateTime=" + lastUpdateTime +
				", serviceProvider='" + serviceProvider + '\'' +
				", groupNum=" + groupNum +
				", mobileAppInfos=" + mobileAppInfos +
				", bannersAppInfos=" + bannersAppInfos +
				", tagsAppInfos=" + tagsAppInfos +
				", contextData='" + contextData + '\'' +
				'}';
	}
}
