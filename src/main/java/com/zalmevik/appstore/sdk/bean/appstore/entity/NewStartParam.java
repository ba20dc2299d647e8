/*
 * Holds a numeric id, a description, a picture URL, a package name and a list of picture URLs,
 * each with a get and set pair. Only the list getter guards against null.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动参数。
 * 
 * @ClassName: NewStartParam
 * @Description: NewStartParam
 */
public class NewStartParam implements Serializable {

	private static final long serialVersionUID = 5050659383711346144L;

	/**
	 * 应用Id或图片活动id。
	 */
	private long appId;
	
	/**
	 * 应用描述。
	 */
	private String objectDesc;
	
	/**
	 * 应用图片url地址。
	 */
	private String objectPic;

	/**
	 * 包名。
	 */
	private String packageName;
	
	/**
	 * 图片url地址列表。
	 */
	private List<String> pictures;
	

	/**
	 * Returns 0 when the id was never set.
	 */
	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getObjectDesc() {
		return objectDesc;
	}

	public void setObjectDesc(String objectDesc) {
		this.objectDesc = objectDesc;
	}

	public String getObjectPic() {
		return objectPic;
	}

	public void setObjectPic(String objectPic) {
		this.objectPic = objectPic;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Creates and stores an empty list when pictures is null, so callers can add to the result and
	 * see those items in later calls.
	 */
	public List<String> getPictures() {
		if (pictures == null) {
			pictures = new ArrayList<String>();
		}
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}
}
