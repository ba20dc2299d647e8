/*
 * Reply holding a list of BenifitsGroup records.
 */
package com.zalmevik.appstore.sdk.bean.mobile;

import com.zalmevik.appstore.sdk.bean.mobile.entity.BenifitsGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利组列表
 */
public class BenifitsGroupReply extends AppStoreDataReply {
	private static final long serialVersionUID = 973811486519880652L;

	private List<BenifitsGroup> data;

	/**
	 * On first access with none set, creates and stores an empty list, so callers never get null
	 * and may add entries.
	 */
	public List<BenifitsGroup> getData() {
		if (data == null) {
			data = new ArrayList<BenifitsGroup>();
		}
		return data;
	}

	public void setData(List<BenifitsGroup> data) {
		this.data = data;
	}
}
