/*
 * App list reply: a total count, the apps, position info, a list name, a background picture, links
 * and a cache time stamp. The list and position getters create an empty value on first read when
 * the field is null, so callers can add to them without null checks.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.AppInfo;
import com.zalmevik.appstore.sdk.bean.appstore.entity.Link;
import com.zalmevik.appstore.sdk.bean.appstore.entity.PositionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * APP列表的回包</br>
 * <p>
 * 包含了 appList 的列表
 * 
 * 
 */
public class AppListReply extends AppStoreDataReply {
	private static final long serialVersionUID = -5403753233325545553L;

	/**
	 * Starts at zero and is set apart from the list, so it need not equal getList().size().
	 */
	private int totalCount = 0;
	private List<AppInfo> appList;
	private PositionInfo positionInfo;
	/**
	 * app列表名称
	 */
	private String listName;
	private String backGroundPic;
	/**
	 * 链接列表
	 */
	List<Link> links;
	/**
	 * 缓存时间
	 */
	private long cacheTimeStamp;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<AppInfo> getList() {
		if (appList == null) {
			appList = new ArrayList<AppInfo>();
		}
		return appList;
	}

	public void setList(List<AppInfo> list) {
		this.appList = list;
	}

	public List<Link> getLinks() {
		if (links == null) {
			links = new ArrayList<Link>();
		}
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	/**
	 * A missing position yields a fresh PositionInfo that is kept, so later reads return the same
	 * instance.
	 */
	public PositionInfo getPositionInfo() {
		if (positionInfo == null) {
			positionInfo = new PositionInfo();
		}
		return positionInfo;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public void setPositionInfo(PositionInfo positionInfo) {
		this.positionInfo = positionInfo;
	}

	public String getBackGroundPic() {
		return backGroundPic;
	}

	public void setBackGroundPic(String backGroundPic) {
		this.backGroundPic = backGroundPic;
	}

	public long getCacheTimeStamp() {
		return cacheTimeStamp;
	}

	public void setCacheTimeStamp(long cacheTimeStamp) {
		this.cacheTimeStamp = cacheTimeStamp;
	}
}
