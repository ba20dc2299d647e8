/*
 * Download state carrying value 3 and the display name Ready.
 */
package com.zalmevik.hitv.download.bean.state;

public class Ready extends DownloadState {

	private static final long serialVersionUID = 1L;

	public static final int VALUE = 3;

	public Ready() {
		super(VALUE, "Ready");
	}
}
