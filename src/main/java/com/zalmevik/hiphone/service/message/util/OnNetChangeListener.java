/*
 * Callback interface with one no-argument method, onNetConnect, for implementers to run when they
 * are notified.
 */
package com.zalmevik.hiphone.service.message.util;

public interface OnNetChangeListener {
	void onNetConnect();
}
