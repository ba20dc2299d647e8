/*
 * Serializable video entity that declares no fields besides its serialVersionUID.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * 活动视频
 */
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 4590782267718711373L;

}
