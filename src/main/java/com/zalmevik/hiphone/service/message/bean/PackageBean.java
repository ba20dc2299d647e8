/*
 * Carries one row of the t_license table, a package name and its pull flag, as
 * MessageDatabaseHandler.queryLicenses builds it; toString prints both fields.
 */
package com.zalmevik.hiphone.service.message.bean;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

public class PackageBean extends BaseInfo {
    private static final long serialVersionUID = 8859192705626220024L;
    private String packageName;
    private int pullFlag;
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public int getPullFlag() {
        return pullFlag;
    }
    public void setPullFlag(int pullFlag) {
        this.pullFlag = pullFlag;
    }
    @Override
    public String toString() {
        return "PackageBean [packageName=" + packageName + ", pullFlag=" + pullFlag + "]";
    }
}
