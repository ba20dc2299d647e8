/*
 * Describes one tab: a label, an int display type, a linked object id, a normal picture URL, a
 * touched picture URL and an int order value. All fields are plain values set and read through
 * accessors, with no checks and no defaults beyond Java's 0 and null.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 实体信息: Tab
 */
public class TabInfo implements Serializable {
    /**
     * Changing this value breaks reading back previously serialized TabInfo objects.
     */
    private static final long serialVersionUID = 3645232585116136452L;
    /**
     * tab页标签
     */
    private String tabname;
    /**
     * 显示类型
     */
    private int tabtype;
    /**
     * 关联Id
     */
    private long objectid;
    /**
     * 图片url
     */
    private String tabpicture;
    /**
     * tab页触摸后的对应图片url
     */
    private String tabtouchpicture;
    
    /**
     * Defaults to 0 when unset; nothing in this class sorts tabs by it.
     */
    private int taborder;

    public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }

    public int getTabtype() {
        return tabtype;
    }

    public void setTabtype(int tabtype) {
        this.tabtype = tabtype;
    }

    public long getObjectid() {
        return objectid;
    }

    public void setObjectid(long objectid) {
        this.objectid = objectid;
    }

    public String getTabpicture() {
        return tabpicture;
    }

    public void setTabpicture(String tabpicture) {
        this.tabpicture = tabpicture;
    }

    public String getTabtouchpicture() {
        return tabtouchpicture;
    }

    public void setTabtouchpicture(String tabtouchpicture) {
        this.tabtouchpicture = tabtouchpicture;
    }

	public int getTaborder() {
		return taborder;
	}

	public void setTaborder(int taborder) {
		this.taborder = taborder;
	}
}
