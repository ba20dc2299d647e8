/*
 * Download state carrying value 0 and the display name Downloading.
 */
package com.zalmevik.hitv.download.bean.state;

public class Downloading extends DownloadState {

	private static final long serialVersionUID = 1L;

	public static final int VALUE = 0;

	public Downloading() {
		super(VALUE, "Downloading");
	}
}
