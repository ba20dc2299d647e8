/*
 * Download state carrying value 9 and the display name Patching.
 */
package com.zalmevik.hitv.download.bean.state;

public class Patching extends DownloadState {

	private static final long serialVersionUID = 1L;

	public static final int VALUE = 9;

	public Patching() {
		super(VALUE, "Patching");
	}
}
