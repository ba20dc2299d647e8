/*
 * Carries one ad-policy response: top-level fields identify the policy, its pid, source, code and
 * app ids, and adContent lists the creatives as ContentEntityX items. ContentEntityX holds image
 * links, an md5, start time and duration as strings, three lists of monitor URLs and a nested
 * ClickContentEntity. Both classes only store and return values: setters assign the given
 * references, lists included, without checking or copying them. Each class declares a fixed
 * serialVersionUID, and ContentEntityX is Serializable on its own, so LockScreenAdBean and
 * PolicyDetailBean can hold single items of it.
 */
package com.ju.sdk.cmpm.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告策略接口返回的实体类
 */
public class AdPolicyBean extends BaseBean {
    /**
     * Keeping this value fixed lets previously serialized instances still load after compatible
     * edits to the class. Changing it makes any stored data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3915262168803031376L;

    /**
     * 广告ID
     */
    private String pid;


    /**
     * 状态
     */
    private int status;

    /**
     * 广告源
     */
    private String adSourceType;

    /**
     * 广告id
     */
    private String codeId;

    /**
     * 广告 app id
     */
    private String appId;


    /**
     * 策略id
     */
    private String policyId;


    /**
     * 广告内容列表
     */
    private List<ContentEntityX> adContent;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }


    /**
     * Returns the stored list itself, which may be null if it was never set, so changes a caller
     * makes to it show up in this bean.
     */
    public List<ContentEntityX> getAdContent() {
        return adContent;
    }

    /**
     * The parameter name is generic, but the value becomes the creative list returned by
     * getAdContent.
     */
    public void setAdContent(List<ContentEntityX> object) {
        this.adContent = object;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdSourceType() {
        return adSourceType;
    }

    public void setAdSourceType(String adSourceType) {
        this.adSourceType = adSourceType;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 策略ID
     */
    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getPolicyId() {
        return this.policyId;
    }

    /**
     * adContent is left out, so logged output shows the policy identity but none of the creatives.
     * Status is printed inside quotes even though it is an int, for example status='1'.
     */
    @Override
    public String toString() {
        return "ADPolicyBean{"
                + "policyId='" + policyId + '\''
                + ", pid='" + pid + '\''
                + ", status='" + status + '\''
                + ", adSourceType='" + adSourceType + '\''
                + ", codeId='" + codeId + '\''
                + ", appId='" + appId + '\''
                + '}';
    }

    /**
     * One creative from the adContent list. It is serializable on its own so it can also be stored
     * inside LockScreenAdBean and PolicyDetailBean.
     */
    public static class ContentEntityX implements Serializable {
        /**
         * Fixed separately from the outer class's UID, so the nested class's serialized form can
         * change on its own.
         */
        private static final long serialVersionUID = 4977429623257407899L;

        /**
         * adLayout is an int and reads 0 when the response or caller never set it.
         */
        private int adLayout;
        private String textBack;
        private String adid;
        private String adIdx;
        private String adType;
        /**
         * 图片链接
         */
        private String url;

        private String url1;
        private String url2;
        private String md5;
        private String adText;
        private String startTime;
        /**
         * startTime and dur are kept as strings, unlike the int dur in the content entities, so
         * any arithmetic on them needs parsing first, and that parsing must handle null.
         */
        private String dur;
        /**
         * monUrl, clickMonUrl and skipMonUrl are stored exactly as given, and each may be null if
         * it was never set.
         */
        private List<String> monUrl;
        private List<String> clickMonUrl;
        private List<String> skipMonUrl;
        private ClickContentEntity clickContent;

        public String getTextBack() {
            return textBack;
        }

        public void setTextBack(String textBack) {
            this.textBack = textBack;
        }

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

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getAdText() {
            return adText;
        }

        public void setAdText(String adText) {
            this.adText = adText;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getDur() {
            return dur;
        }

        public void setDur(String dur) {
            this.dur = dur;
        }

        public List<String> getMonUrl() {
            return monUrl;
        }

        public void setMonUrl(List<String> monUrl) {
            this.monUrl = monUrl;
        }

        public List<String> getClickMonUrl() {
            return clickMonUrl;
        }

        public void setClickMonUrl(List<String> clickMonUrl) {
            this.clickMonUrl = clickMonUrl;
        }

        public List<String> getSkipMonUrl() {
            return skipMonUrl;
        }

        public void setSkipMonUrl(List<String> skipMonUrl) {
            this.skipMonUrl = skipMonUrl;
        }

        public ClickContentEntity getClickContent() {
            return clickContent;
        }

        public void setClickContent(ClickContentEntity clickContent) {
            this.clickContent = clickContent;
        }

        public String getUrl1() {
            return url1;
        }

        public void setUrl1(String url1) {
            this.url1 = url1;
        }

        public String getUrl2() {
            return url2;
        }

        public void setUrl2(String url2) {
            this.url2 = url2;
        }

        public int getAdLayout() {
            return adLayout;
        }

        public void setAdLayout(int adLayout) {
            this.adLayout = adLayout;
        }

        /**
         * Unlike the outer toString, this prints every field, including the URL lists. The ternary
         * avoids calling toString on a null clickContent and prints null instead.
         */
        @Override
        public String toString() {
            return "ContentEntity{"
                    + "textBack=" + textBack
                    + ", adType=" + adType
                    + ", adid=" + adid
                    + ", adIdx=" + adIdx
                    + ", url=" + url
                    + ", url1=" + url1
                    + ", url2=" + url2
                    + ", md5=" + md5
                    + ", adText=" + adText
                    + ", startTime=" + startTime
                    + ", adLayout=" + adLayout
                    + ", dur=" + dur
                    + ", monUrl=" + monUrl
                    + ", clickMonUrl=" + clickMonUrl
                    + ", skipMonUrl=" + skipMonUrl
                    + ", clickContent=" + (clickContent == null ? null : clickContent.toString())
                    + '}';
        }

        public String getAdType() {
            return adType;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }
    }

}
