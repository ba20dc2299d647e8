/*
 * Download state carrying value 2 and the display name Failed.
 */
package com.zalmevik.hitv.download.bean.state;

public class Failed extends DownloadState {

	private static final long serialVersionUID = 1L;

	public static final int VALUE = 2;

	public Failed() {
		super(VALUE, "Failed");
	}
}
