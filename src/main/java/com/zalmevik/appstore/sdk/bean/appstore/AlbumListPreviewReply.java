package com.zalmevik.appstore.sdk.bean.appstore;

/**
 * 专辑列表预览
 */
public class AlbumListPreviewReply extends AppStoreDataReply {
	private static final long serialVersionUID = -3287530569177521358L;

	private int resultcode;

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}
}
