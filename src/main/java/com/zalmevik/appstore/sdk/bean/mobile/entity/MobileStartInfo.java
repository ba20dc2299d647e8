/*
 * Serializable description of one recommendation slot on the start page: its x and y position, an
 * index and the MobileAppInfo entries shown in it.
 */
package com.zalmevik.appstore.sdk.bean.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 起始页推荐位: 位置与其中的应用
 */
public class MobileStartInfo implements Serializable {
	private static final long serialVersionUID = 294760763322427226L;

	private int xPosition;
	private int yPosition;
	private int index;
	private List<MobileAppInfo> mobileInfos;

	public int getxPosition() {
		return xPosition;
	}

	public void setxPosition(int xPosition) {
		this.xPosition = xPosition;
	}

	public int getyPosition() {
		return yPosition;
	}

	public void setyPosition(int yPosition) {
		this.yPosition = yPosition;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Never returns null: a missing list, such as when the json had no mobileInfos key, is
	 * replaced by a new empty ArrayList that is kept, so items added to the returned list stay on
	 * this object.
	 */
	public List<MobileAppInfo> getMobileInfos() {
		if (mobileInfos == null) {
			mobileInfos = new ArrayList<MobileAppInfo>();
		}
		return mobileInfos;
	}

	/**
	 * Null is accepted; the next getMobileInfos call then puts an empty list in its place.
	 */
	public void setMobileInfos(List<MobileAppInfo> mobileInfos) {
		this.mobileInfos = mobileInfos;
	}
}
