/*
 * Serializable callback with one method, prepareToDownload, so an implementation can be stored
 * inside serialized objects.
 */
package com.zalmevik.hitv.download.bean;

import java.io.Serializable;

public interface PrepareDownloadListener extends Serializable {

	void prepareToDownload();
}
