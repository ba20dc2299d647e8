/*
 * Holds an ad list reply read with Gson: the server's totalCount and adList keys fill the count
 * and list fields, and a cache time stamp is kept beside them.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdInfoReply extends AppStoreDataReply {
    private static final long serialVersionUID = 4927536917396570750L;

    @SerializedName("totalCount")
    private int adTypeNum;
    @SerializedName("adList")
    private List<AdInfo> adInfos;
    private long cacheTimeStamp;

    public int getAdTypeNum() {
        return adTypeNum;
    }

    public void setAdTypeNum(int adTypeNum) {
        this.adTypeNum = adTypeNum;
    }

    /**
     * Creates and keeps an empty list when none was parsed or null was set, so callers never get
     * null and items they add stay in this reply.
     */
    public List<AdInfo> getAdInfos() {
        if (adInfos == null) {
            adInfos = new ArrayList<AdInfo>();
        }
        return adInfos;
    }

    public void setAdInfos(List<AdInfo> adInfos) {
        this.adInfos = adInfos;
    }

    public long getCacheTimeStamp() {
        return cacheTimeStamp;
    }

    public void setCacheTimeStamp(long cacheTimeStamp) {
        this.cacheTimeStamp = cacheTimeStamp;
    }
}
