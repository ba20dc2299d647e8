/*
 * Serializable record of one ad policy: policy id, pid, object id, source type, code id, app id,
 * logo id and status, plus one ContentEntityX. It shares most fields with AdPolicyBean but holds
 * the policy id as adpolicyId and carries a single creative rather than a list. Getters and
 * setters only store and return values, with no checks.
 */
package com.ju.sdk.cmpm.bean;

import java.io.Serializable;

/**
 * 聚合sdk返回的广告策略码实体类
 */
public class PolicyDetailBean implements Serializable {
    /**
     * Fixed UID, so data written before compatible changes still deserializes.
     */
    private static final long serialVersionUID = -7630651337801391868L;

    /**
     * 广告策略id
     */
    private String adpolicyId;

    /**
     * 第三方广告平台pid
     */
    private String pid;

    /**
     * 广告id
     */
    private String objectId;

    /**
     * 广告源
     */
    private String adSourceType;

    /**
     * 广告id
     */
    private String codeId;

    /**
     * app id
     */
    private String appId;

    /**
     * 展示品牌id
     */
    private int logoId;

    /**
     * 状态
     */
    private int status;

    /**
     * A single creative rather than AdPolicyBean's list, and null until set.
     */
    private AdPolicyBean.ContentEntityX contentEntityX;

    /**
     * logoId and status are ints, so an unset value reads 0, the same as a value explicitly set to
     * 0.
     */
    public int getLogoId() {
        return logoId;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public String getAdpolicyId() {
        return adpolicyId;
    }

    public void setAdpolicyId(String adpolicyId) {
        this.adpolicyId = adpolicyId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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


    public AdPolicyBean.ContentEntityX getContentEntityX() {
        return contentEntityX;
    }

    public void setContentEntityX(AdPolicyBean.ContentEntityX contentEntityX) {
        this.contentEntityX = contentEntityX;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
