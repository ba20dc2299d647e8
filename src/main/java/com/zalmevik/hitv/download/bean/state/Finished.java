/*
 * Download state carrying value 6 and the display name Finished.
 */
package com.zalmevik.hitv.download.bean.state;

public class Finished extends DownloadState {

	private static final long serialVersionUID = 1L;

	public static final int VALUE = 6;

	public Finished() {
		super(VALUE, "Finished");
	}
}
