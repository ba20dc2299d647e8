/*
 * Counterpart of ContentObjectEntity that holds url as a plain String with the same ids, md5,
 * durations and link fields. Because every field is a String or an int, default Java serialization
 * covers the class with no custom read or write methods, and it has no logic beyond getters and
 * setters.
 */
package com.ju.sdk.cmpm.bean;

public class ContentStringEntity extends BaseContentEntity {

    /**
     * There is no serialPersistentFields list here, so any non-transient field added later is
     * serialized automatically.
     */
    private static final long serialVersionUID = 6397701047700118029L;
    private String adid;
    private String adIdx;

    /**
     * 图片或视频链接
     */
    private String url;

    private String md5;

    /**
     * dur and minDur are ints and read 0 when never set.
     */
    private int dur;

    private int minDur;

    private String linkContent;
    private String adPackageName;
    private String adResource;
    private String adName;

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAdIdx() {
        return adIdx;
    }

    public void setAdIdx(String adIdx) {
        this.adIdx = adIdx;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDur() {
        return dur;
    }

    public void setDur(int dur) {
        this.dur = dur;
    }

    public int getMinDur() {
        return minDur;
    }

    public void setMinDur(int minDur) {
        this.minDur = minDur;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdResource() {
        return adResource;
    }

    public void setAdResource(String adResource) {
        this.adResource = adResource;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public void setAdPackageName(String adPackageName) {
        this.adPackageName = adPackageName;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
