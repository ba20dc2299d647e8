/*
 * Plain holder for an app's name and two keys, all set together by the constructor and each
 * replaceable through its setter. toString prints all three values as they are.
 */
package com.ju.sdk.cmpm.bean;

/**
 * APP信息
 */

public class AppBean {

    private String appName;

    private String appTouTiaoKey;

    private String appBaiduKey;

    /**
     * No argument is checked, so any of the three fields may start out null.
     */
    public AppBean(String appName, String appTouTiaoKey, String appBaiduKey) {
        this.appName = appName;
        this.appTouTiaoKey = appTouTiaoKey;
        this.appBaiduKey = appBaiduKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppTouTiaoKey() {
        return appTouTiaoKey;
    }

    public void setAppTouTiaoKey(String appTouTiaoKey) {
        this.appTouTiaoKey = appTouTiaoKey;
    }

    public String getAppBaiduKey() {
        return appBaiduKey;
    }

    public void setAppBaiduKey(String appBaiduKey) {
        this.appBaiduKey = appBaiduKey;
    }

    @Override
    public String toString() {
        return "AppBean{" +
                "appName='" + appName + '\'' +
                ", appTouTiaoKey='" + appTouTiaoKey + '\'' +
                ", appBaiduKey='" + appBaiduKey + '\'' +
                '}';
    }
}
