/*
 * One benefits group: a long id, a display name and an int group type.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;

/**
 * 福利组
 */
public class BenifitsGroup implements Serializable {
	private static final long serialVersionUID = 3740857735781611221L;

	private long groupid;
	private String groupname;
	/**
	 * grouptype is an int code with no values defined here, and it reads 0 until set.
	 */
	private int grouptype;

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}
}
