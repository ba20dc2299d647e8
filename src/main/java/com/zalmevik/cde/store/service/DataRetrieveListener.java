package com.zalmevik.cde.store.service;

public interface DataRetrieveListener {

	/**
	 * flag is a plain int; FlagResult names the outcomes a caller may report.
	 */
	public void dataRetrieved(int flag, Object returnedData);
	
	public static enum FlagResult {
		FLAG_ERROR, // 出现错误
		FLAG_FROM_NET_SUC, // 网络请求返回的数据有效
		FLAG_FROM_NET_FAI, // 网络请求返回的数据无效
		FLAG_FROM_CACHE_SUC, // 本地缓存数据有效
		FLAG_FROM_CACHE_FAI, // 本地缓存无效
		FLAG_FROM_NEWUI, // get data from webservice new ui
	}
}
