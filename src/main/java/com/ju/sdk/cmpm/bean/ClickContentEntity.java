package com.ju.sdk.cmpm.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告点击内容
 */
public class ClickContentEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0:无点击; 1:deeplink; 2:网页; 3:下载
     */
    private int adLinkType;
    private String clickThroughUrl;
    private String deepLinkUrl;
    private String downloadUrl;

    /**
     * 0:不需要请求最终下载地址; 1:需要请求最终下载地址
     */
    private int skip;
    private String appPackage;
    private long appSize;
    private List<EventUrl> eventUrlList;
    private String clickId;

    public int getAdLinkType() {
        return adLinkType;
    }

    public void setAdLinkType(int adLinkType) {
        this.adLinkType = adLinkType;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public List<EventUrl> getEventUrlList() {
        return eventUrlList;
    }

    public void setEventUrlList(List<EventUrl> eventUrlList) {
        this.eventUrlList = eventUrlList;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    @Override
    public String toString() {
        return "ClickContentEntity{"
                + "adLinkType=" + adLinkType
                + ", clickThroughUrl=" + clickThroughUrl
                + ", deepLinkUrl=" + deepLinkUrl
                + ", downloadUrl=" + downloadUrl
                + ", skip=" + skip
                + ", appPackage=" + appPackage
                + ", appSize=" + appSize
                + ", eventUrlList=" + eventUrlList
                + ", clickId=" + clickId
                + '}';
    }

    /**
     * 下载/安装事件的监测链接, type 为事件类型
     */
    public static class EventUrl implements Serializable {
        private static final long serialVersionUID = 1L;

        private int type;
        private List<String> url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<String> getUrl() {
            return url;
        }

        public void setUrl(List<String> url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "EventUrl{type=" + type + ", url=" + url + '}';
        }
    }
}
