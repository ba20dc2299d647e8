/*
 * Download state carrying value 1 and the display name Pause.
 */
package com.zalmevik.hitv.download.bean.state;

public class Pause extends DownloadState {

	private static final long serialVersionUID = 1L;

	public static final int VALUE = 1;

	public Pause() {
		super(VALUE, "Pause");
	}
}
