/*
 * Carries one coupon activity: an id, name, description, picture URL, three time values and the
 * app entries it contains. Fields are filled through setters and read back unchanged. Only
 * getObjectlists changes state, by creating and keeping an empty list when none was set, so
 * callers can add entries to it directly. toString prints every field, including each contained
 * entry through MobileAppInfo.toString.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券详情信息
 * 
 */
public class MobileCouponDetailInfo implements Serializable {
    /**
     * Java serialization checks this value, so changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 5263476880448296074L;

    /**
     * 活动剩余时间
     */
    private long activitylefttime;
    /**
     * 开始时间
     */
    private long starttime;
    /**
     * 结束时间
     */
    private long expiretime;
    private String objectname; // 活动名称
    private String objectdesc; // 活动描述
    private String pictureurl; // 活动图片
    /**
     * Plain long, 0 until setObjectid is called.
     */
    private long objectid;
    /**
     * Stays null until setObjectlists or getObjectlists assigns a list.
     */
    private List<MobileAppInfo> objectlists; // 包含的应用

    public long getObjectid() {
        return objectid;
    }

    public void setObjectid(long objectid) {
        this.objectid = objectid;
    }

    public String getObjectname() {
        return objectname;
    }

    public void setObjectname(String objectname) {
        this.objectname = objectname;
    }

    public String getObjectdesc() {
        return objectdesc;
    }

    public void setObjectdesc(String objectdesc) {
        this.objectdesc = objectdesc;
    }

    public String getPictureurl() {
        return pictureurl;
    }

    public void setPictureurl(String pictureurl) {
        this.pictureurl = pictureurl;
    }

    public long getActivitylefttime() {
        return activitylefttime;
    }

    public void setActivitylefttime(long activitylefttime) {
        this.activitylefttime = activitylefttime;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(long expiretime) {
        this.expiretime = expiretime;
    }

    public void setObjectlists(List<MobileAppInfo> objectlists) {
        this.objectlists = objectlists;
    }

    /**
     * On a fresh object the first call stores and returns an empty list; adding two entries to it
     * and calling again gives the same list with size 2.
     */
    public List<MobileAppInfo> getObjectlists() {
        if (objectlists == null) {
            objectlists = new ArrayList<MobileAppInfo>();
        }
        return objectlists;
    }

    /**
     * Reads objectlists directly, so a list that was never set prints as null and calling toString
     * never creates one.
     */
    @Override
    public String toString() {
        return "MobileCouponDetailInfo{" + "objectid=" + objectid + ", objectname='" + objectname + '\''
                + ", objectdesc='" + objectdesc + '\'' + ", pictureurl='" + pictureurl + '\''
                + ", activitylefttime=" + activitylefttime + ", starttime=" + starttime + ", expiretime="
                + expiretime + ", objectlists=" + objectlists + '}';
    }
}
