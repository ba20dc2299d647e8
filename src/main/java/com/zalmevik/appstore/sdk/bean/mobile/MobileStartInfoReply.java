/*
 * Describes the startup page data: its id, its update time, background and GIF pictures with their
 * pixel sizes, a list of start entries, and a start type with an optional link, object id and
 * object name. The int constants name the start type values. startType begins at 99, which equals
 * STARTINFO_TYPE_IMG, so a reply whose type was never set reads as the image type. Only the start
 * entry list is null-guarded; every other reference field returns null until set.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileStartInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *移动启动页返回数据批量对象
 *
 */
public class MobileStartInfoReply extends AppStoreDataReply {
	private static final long serialVersionUID = -4786842924547423968L;
	
	/**
	 * 启动页单个对象
	 */
	public static final int STARTINFO_TYPE_APP = 0;
	/**
	 * 启动页专辑对象
	 */
	public static final int STARTINFO_TYPE_ALBUM = 1;
	/**
	 * 启动页活动
	 */
	public static final int STARTINFO_TYPE_AWARD_ACTIVITY = 11;
	/**
	 * 启动页url（需要打开的网址信息存在url字段中）
	 */
	public static final int STARTINFO_TYPE_URL = 4;
	/**
	 * 启动页应用市场悬浮窗
	 */
	public static final int STARTINFO_TYPE_WINGS = 5;
	/**
	 * 启动页应用信息列表
	 */
	public static final int STARTINFO_TYPE_APPLIST = 98;
	/**
	 * 启动页图片
	 */
	public static final int STARTINFO_TYPE_IMG = 99;
	
	/**
	 * 启动页ID
	 */
	private long bootPageId;
	
	/**
	 * 数据最后更新时间
	 */
	private long lastUpdatedUime;
	
	/**
	 * 起始图背景图片
	 */
	private String picBackGroundUrl;
	
	/**
	 * 图片的像素宽度
	 */
	private int picWidth;
	
	/**
	 * 图片的像素高度
	 */
	private int picHeight;
	
	/**
	 * gif图片
	 */
	private String gifPictureUrl;
	
	/**
	 * gif图片的像素宽度
	 */
	private int gifPictureWidth;
	
	/**
	 * gif图片的像素高度
	 */
	private int gifPictureHeight;
	
	
	/**
	 * 启动页列表
	 */
	private List<MobileStartInfo> startInfos;
	
	/**
	 * 启动页 启动类型
	 */
	private int startType = 99;
	
	/**
	 * 启动页 应用市场悬浮窗url或者启动页url
	 */
	private String url;
	
	/**
	 * 启动页 启动类型 对应的id
	 */
	private long objectId;
	
	/**
	 * 启动页 启动类型 对应的名称
	 */
	private String objectname;

	/**
	 * Leaves every field at its declared default, so startType is 99 and the numeric ids, times
	 * and sizes are 0.
	 */
	public MobileStartInfoReply() {
	}

	
	/**
	 * 启动页 启动类型 对应的名称
	 */
	public String getObjectname() {
		return objectname;
	}

	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}
	
	/**
	 * 启动页ID
	 */
	public long getBootPageId() {
		return bootPageId;
	}

	public void setBootPageId(long bootPageId) {
		this.bootPageId = bootPageId;
	}
	
	/**
	 * 数据最后更新时间
	 */
	public long getLastUpdatedUime() {
		return lastUpdatedUime;
	}

	/**
	 * The getter and setter keep the field's spelling, so JavaBeans introspection sees this
	 * property as lastUpdatedUime.
	 */
	public void setLastUpdatedUime(long lastUpdatedUime) {
		this.lastUpdatedUime = lastUpdatedUime;
	}
	
	/**
	 * 起始图背景图片
	 */
	public String getPicBackGroundUrl() {
		return picBackGroundUrl;
	}

	public void setPicBackGroundUrl(String picBackGroundUrl) {
		this.picBackGroundUrl = picBackGroundUrl;
	}
	
	/**
	 * 图片的像素宽度
	 */
	public int getPicWidth() {
		return picWidth;
	}

	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}
	
	/**
	 * 图片的像素高度
	 */
	public int getPicHeight() {
		return picHeight;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	/**
	 * The GIF link and its width and height are held apart from the background picture fields; the
	 * sizes stay 0 until set.
	 */
	public String getGifPictureUrl() {
		return gifPictureUrl;
	}

	public void setGifPictureUrl(String gifPictureUrl) {
		this.gifPictureUrl = gifPictureUrl;
	}

	public int getGifPictureWidth() {
		return gifPictureWidth;
	}

	public void setGifPictureWidth(int gifPictureWidth) {
		this.gifPictureWidth = gifPictureWidth;
	}

	public int getGifPictureHeight() {
		return gifPictureHeight;
	}

	public void setGifPictureHeight(int gifPictureHeight) {
		this.gifPictureHeight = gifPictureHeight;
	}

	/**
	 * 启动页列表
	 */
	public List<MobileStartInfo> getStartInfos() {
		// Stores the empty list it creates, so entries added through the returned list remain in
		// this reply.
		if(startInfos == null)
			startInfos = new ArrayList<MobileStartInfo>();
		return startInfos;
	}

	public void setStartInfos(List<MobileStartInfo> startInfos) {
		this.startInfos = startInfos;
	}

	/**
	 * 启动页 启动类型 对应的id
	 */
	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	/**
	 * 启动页 启动类型
	 */
	public int getStartType() {
		return startType;
	}


	/**
	 * Accepts any int; nothing checks it against the STARTINFO_TYPE constants.
	 */
	public void setStartType(int startType) {
		this.startType = startType;
	}

	/**
	 * 启动页 应用市场悬浮窗url或者启动页url
	 * @return
	 */
	public String getUrl() {
		return url;
	}


	/**
	 * Stored as given, with no check of its format.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	

}
