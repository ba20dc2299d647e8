/*
 * Detail reply for a single app, holding one AppInfo and a cache time stamp.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.AppInfo;

/**
 * App详情列表的回包
 * 
 */
public class AppDetailReply extends AppStoreDataReply {
    private static final long serialVersionUID = -9020711555821271564L;
    private long cacheTimeStamp;
    /**
     * Starts as an empty AppInfo, so getData does not return null unless setData is given null.
     */
    AppInfo appInfo = new AppInfo();

    public AppDetailReply() {
    }

    public AppInfo getData() {
        return appInfo;
    }

    public void setData(AppInfo data) {
        this.appInfo = data;
    }

    public long getCacheTimeStamp() {
        return cacheTimeStamp;
    }

    public void setCacheTimeStamp(long cacheTimeStamp) {
        this.cacheTimeStamp = cacheTimeStamp;
    }
}
