/*
 * Extends AppStoreDataReply with a signature, a result code, a total count, a group number and
 * name, and the list of RecommandAppInfo entries.
 */
package com.zalmevik.hiphone.base.bean;

import com.zalmevik.appstore.sdk.bean.mobile.AppStoreDataReply;

import java.util.List;

//推荐应用的响应实体
public class RecommandAppReply extends AppStoreDataReply {

    private static final long serialVersionUID = -2409163858364382635L;
    private String signature;
    private int    resultcode;
    private int    totalnum;
    /**
     * The group number is kept as a String while totalnum is an int, so it is neither parsed nor
     * checked here.
     */
    private String groupnum;
    private String groupname;
    /**
     * Null until set. The getter returns the stored list itself, so changes made through it alter
     * this reply.
     */
    private List<RecommandAppInfo> objectlists;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }

    public String getGroupnum() {
        return groupnum;
    }

    public void setGroupnum(String groupnum) {
        this.groupnum = groupnum;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public List<RecommandAppInfo> getObjectlists() {
        return objectlists;
    }

    public void setObjectlists(List<RecommandAppInfo> objectlists) {
        this.objectlists = objectlists;
    }

}
