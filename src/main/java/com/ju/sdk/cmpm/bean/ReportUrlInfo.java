package com.ju.sdk.cmpm.bean;

import java.io.Serializable;

/**
 * 一条三方监测上报
 */
public class ReportUrlInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pid;
    private String packageName;
    private String policyId;
    private int duration;
    private String adId;
    private String time;
    private String url;

    /**
     * 1:曝光; 2:点击; 4:跳过
     */
    private int type;
    private int retryTimes;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    @Override
    public String toString() {
        return "ReportUrlInfo{"
                + "pid=" + pid
                + ", packageName=" + packageName
                + ", policyId=" + policyId
                + ", duration=" + duration
                + ", adId=" + adId
                + ", time=" + time
                + ", url=" + url
                + ", type=" + type
                + ", retryTimes=" + retryTimes
                + '}';
    }
}
