/*
 * Serializable holder for one lock-screen ad: image url, position, policy id, md5, click target
 * and the ContentEntityX it came from. Each value is set on its own through a setter with no
 * checks, so any object field may be null.
 */
package com.ju.sdk.cmpm.bean;

import java.io.Serializable;

/**
 * 锁屏广告返回的实体类
 */
public class LockScreenAdBean implements Serializable {
    /**
     * Fixed UID, so stored instances stay readable after compatible changes.
     */
    private static final long serialVersionUID = -2034308663419437298L;
    private String url;  // 图片下载地址
    /**
     * An int that reads 0 until setPosition is called.
     */
    private int position;  // 锁屏位置
    private String policyId; // 广告id
    private String md5;      // 广告md5
    private ClickContentEntity clickURL; // 点击跳转地址

    private AdPolicyBean.ContentEntityX contentEntityX;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stores its argument, named from, as position.
     */
    public void setPosition(int from) {
        this.position = from;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public ClickContentEntity getClickURL() {
        return clickURL;
    }

    public void setClickURL(ClickContentEntity clickURL) {
        this.clickURL = clickURL;
    }

    public AdPolicyBean.ContentEntityX getContentEntityX() {
        return contentEntityX;
    }

    public void setContentEntityX(AdPolicyBean.ContentEntityX contentEntityX) {
        this.contentEntityX = contentEntityX;
    }
}
