package com.ju.sdk.cmpm.bean;

import java.io.Serializable;

/**
 * 初始化SDK时接入方传入的应用信息
 */
public class ParamBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appKey;
    private String appSecret;
    private String packageName;
    private String versionName;
    private String versionCode;
    private String appName;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String toString() {
        // appSecret is left out of logs.
        return "ParamBean{"
                + "appKey='" + appKey + '\''
                + ", packageName='" + packageName + '\''
                + ", versionName='" + versionName + '\''
                + ", versionCode='" + versionCode + '\''
                + ", appName='" + appName + '\''
                + '}';
    }
}
