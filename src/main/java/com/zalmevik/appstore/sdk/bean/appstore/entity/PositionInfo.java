/*
 * Holds a display type and layout coordinates for an activity. It stores begin and end points for
 * a picture box and a description box, but only a begin point for an ad. Every value is a plain
 * int with a get and set pair and no checks.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * 活动位置信息。
 * 
 * @ClassName: PositionInfo
 * @Description: PositionInfo
 */
public class PositionInfo implements Serializable	{
	
	private static final long serialVersionUID = 5994568810114476413L;

	/**
	 * 显示类型。
	 */
	private int displayType = 0;

	/**
	 * 图片起点坐标X。
	 */
	private int picBeginXPos;

	/**
	 * 图片起点坐标Y。
	 */
	private int picBeginYPos;
	
	/**
	 * 图片终点坐标X。
	 */
	private int picEndXPos;

	/**
	 * 图片终点坐标Y。
	 */
	private int picEndYPos;
	
	/**
	 * 描述起点坐标X。
	 */
	private int descBeginXPos;

	/**
	 * 描述起点坐标Y。
	 */
	private int descBeginYPos;
	
	/**
	 * 描述终点坐标X。
	 */
	private int descEndXPos;

	/**
	 * 描述终点坐标Y。
	 */
	private int descEndYPos;
	
	/**
	 * 广告起点坐标X。
	 */
	private int adBeginXPos;

	/**
	 * 广告起点坐标Y。
	 */
	private int adBeginYPos;

	/**
	 * displayType starts at 0 through its initializer, the same value an unset int would have.
	 */
	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	/**
	 * The picture box runs from (picBeginXPos, picBeginYPos) to (picEndXPos, picEndYPos). Nothing
	 * makes the end lie past the begin point, so a width computed as end minus begin can be
	 * negative, for example 100 - 300 = -200.
	 */
	public int getPicBeginXPos() {
		return picBeginXPos;
	}

	public void setPicBeginXPos(int picBeginXPos) {
		this.picBeginXPos = picBeginXPos;
	}

	public int getPicBeginYPos() {
		return picBeginYPos;
	}

	public void setPicBeginYPos(int picBeginYPos) {
		this.picBeginYPos = picBeginYPos;
	}

	public int getPicEndXPos() {
		return picEndXPos;
	}

	public void setPicEndXPos(int picEndXPos) {
		this.picEndXPos = picEndXPos;
	}

	public int getPicEndYPos() {
		return picEndYPos;
	}

	public void setPicEndYPos(int picEndYPos) {
		this.picEndYPos = picEndYPos;
	}

	/**
	 * The description box uses the same begin and end layout as the picture box, again without
	 * ordering checks.
	 */
	public int getDescBeginXPos() {
		return descBeginXPos;
	}

	public void setDescBeginXPos(int descBeginXPos) {
		this.descBeginXPos = descBeginXPos;
	}

	public int getDescBeginYPos() {
		return descBeginYPos;
	}

	public void setDescBeginYPos(int descBeginYPos) {
		this.descBeginYPos = descBeginYPos;
	}

	public int getDescEndXPos() {
		return descEndXPos;
	}

	public void setDescEndXPos(int descEndXPos) {
		this.descEndXPos = descEndXPos;
	}

	public int getDescEndYPos() {
		return descEndYPos;
	}

	public void setDescEndYPos(int descEndYPos) {
		this.descEndYPos = descEndYPos;
	}

	/**
	 * The ad area has only a begin point; no end coordinates are stored.
	 */
	public int getAdBeginXPos() {
		return adBeginXPos;
	}

	public void setAdBeginXPos(int adBeginXPos) {
		this.adBeginXPos = adBeginXPos;
	}

	public int getAdBeginYPos() {
		return adBeginYPos;
	}

	public void setAdBeginYPos(int adBeginYPos) {
		this.adBeginYPos = adBeginYPos;
	}
}
