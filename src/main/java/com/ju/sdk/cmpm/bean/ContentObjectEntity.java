package com.ju.sdk.cmpm.bean;

import com.google.gson.JsonObject;

/**
 * url 为JSON object的广告内容
 */
public class ContentObjectEntity extends BaseContentEntity {
    /**
     * Same fields as ContentStringEntity except that url is a JsonObject; when a field is added to
     * one class, add it to the other too.
     */
    private static final long serialVersionUID = 3257423300838617161L;
    private String adid;
    private String adIdx;

    /**
     * 图片或视频链接
     */
    private JsonObject url;

    private String md5;

    /**
     * dur and minDur are ints that default to 0 when the data leaves them out.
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

    /**
     * Returns the stored JsonObject itself, so changes the caller makes alter this entity.
     */
    public JsonObject getUrl() {
        return url;
    }

    public void setUrl(JsonObject url) {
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
