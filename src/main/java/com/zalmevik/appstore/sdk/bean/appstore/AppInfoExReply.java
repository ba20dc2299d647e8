/*
 * Reply bean that adds one int result code to the TV-side reply base. The code reads 0 until a
 * setter or parser fills it.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

/**
 * 应用扩展信息
 */
public class AppInfoExReply extends AppStoreDataReply {
	private static final long serialVersionUID = -3822243264671210453L;

	private int resultCode;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
