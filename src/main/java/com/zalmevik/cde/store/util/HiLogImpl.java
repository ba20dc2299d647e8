package com.zalmevik.cde.store.util;

import android.util.Log;

/**
 * The logger the store names in its LogConfigration (by class name): it writes each line to the
 * Android log under the caller's tag.
 */
public class HiLogImpl {

	public HiLogImpl() {
	}

	public void println(int priority, String tag, String msg) {
		Log.println(priority, tag, String.valueOf(msg));
	}
}
