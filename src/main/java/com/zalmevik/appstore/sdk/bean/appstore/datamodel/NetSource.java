/*
 * Wraps a single source description string in an AppStoreDataReply subclass.
 */
package com.zalmevik.appstore.sdk.bean.appstore.datamodel;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreDataReply;

/**
 * 
 * @ClassName: NetSource
 * @Description: NetSource
 */
public class NetSource extends AppStoreDataReply {

	private static final long serialVersionUID = 5904209704863364596L;
	
	/**
	 * 网络源描述信息。
	 */
	private String sourceInfo;

	/**
	 * Static access to the serialization version constant, which must stay fixed for stored
	 * instances to deserialize.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getSourceInfo() {
		return sourceInfo;
	}

	public void setSourceInfo(String sourceInfo) {
		this.sourceInfo = sourceInfo;
	}
}
