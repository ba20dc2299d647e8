/*
 * Supplies the download environment with per-device storage limits and the storage location used
 * for app downloads. The limits are CDEConst constants chosen by the device type fixed in
 * CDEConst.DEVICETYPE. The location and free space come from the storage mode that AndroidUtil
 * derives from that same type. Phone and pad share values and a box has its own, while a TV, the
 * default type and any unrecognised code all take the TV values.
 */
package com.zalmevik.cde.store.service;

import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hitv.environment.EnvironmentService;

public class DownloadEnvironmentService extends EnvironmentService
{

	@Override
	public long getAppDownloadDirLeftSize()
	{
		long leftSize =  CDEConst.DEFAULT_LEFT_DOWNLOAD_STORAGESPACE;
		String deviceType = CDEConst.DEVICETYPE;
		// Every branch assigns, so the initial default is never returned; on a box ("002") the
		// result is 5 * 1024 * 1024 = 5242880 bytes, and on a TV or an unknown code it is 30 MB.
		switch (deviceType)
		  {
			case CDEConst.DEVICE_SMARTPHONE:
			case CDEConst.DEVICE_PAD:
				leftSize = CDEConst.PAD_LEFT_DOWNLOAD_STORAGESPACE;
				break;
			case CDEConst.DEVICE_SMARTBOX:
				leftSize = CDEConst.SMARTBOX_LEFT_DOWNLOAD_STORAGESPACE;
				break;
			case CDEConst.DEVICE_SMARTTV:
			default:
				leftSize = CDEConst.SMARTTV_LEFT_DOWNLOAD_STORAGESPACE;
				break;
		  }
		return leftSize;
	}

	@Override
	public long getAppDownloadDirMaxSize()
	{
		long downloadSpace = CDEConst.DEFAULT_DOWNLOADSPACE;
		String deviceType = CDEConst.DEVICETYPE;
		switch (deviceType)
		{
			case CDEConst.DEVICE_SMARTPHONE:
			case CDEConst.DEVICE_PAD:
				downloadSpace = CDEConst.PAD_DOWNLOADSPACE;
				break;
			case CDEConst.DEVICE_SMARTBOX:
				downloadSpace = CDEConst.SMARTBOX_DOWNLOADSPACE;
				break;
			case CDEConst.DEVICE_SMARTTV:
			default:
				downloadSpace = CDEConst.SMARTTV_DOWNLOADSPACE;
				break;
		}
		return downloadSpace;
	}
	
	public long getAppDownloadStorageLeftSize()
	{
		long leftSize =  CDEConst.DEFAULT_LEFT_DOWNLOAD_STORAGESPACE;
		String deviceType = CDEConst.DEVICETYPE;
		switch (deviceType)
		  {
			case CDEConst.DEVICE_SMARTPHONE:
			case CDEConst.DEVICE_PAD:
				leftSize = CDEConst.PAD_LEFT_DOWNLOAD_STORAGESPACE;
				break;
			case CDEConst.DEVICE_SMARTBOX:
				leftSize = CDEConst.SMARTBOX_LEFT_DOWNLOAD_STORAGESPACE;
				break;
			case CDEConst.DEVICE_SMARTTV:
			default:
				leftSize = CDEConst.SMARTTV_LEFT_DOWNLOAD_STORAGESPACE;
				break;
		  }
		return leftSize;
	}

	/**
	 * Returns free bytes on external storage for mode 1, free bytes under /data/data/ for mode 3,
	 * and 0 for any other mode.
	 */
	public long getAvailableStorageSizeForAppDownload()
	{
		long leftSize = 0;

		String deviceType = CDEConst.DEVICETYPE;
		int storageMode = AndroidUtil.getDeviceStorageMode(deviceType);
		switch (storageMode)
		{
			case CDEConst.STORAGEMODE_MNTSDCARD:
				leftSize = getAvailableExternalMemorySize();
				break;
			case CDEConst.STORAGEMODE_DATAFILES:
				leftSize = getAvailableMemorySize(CDEConst.ANDROID_DATA_PATH);
				break;
		}

		return leftSize;
	}

	@Override
	public boolean isDownloadToDataFiles()
	{
		boolean isDownloadToDataFiles = false;

		String deviceType = CDEConst.DEVICETYPE;
		int storageMode = AndroidUtil.getDeviceStorageMode(deviceType);
		switch (storageMode)
		{
			case CDEConst.STORAGEMODE_DATAFILES:
				isDownloadToDataFiles = true;
				break;
		}

		return isDownloadToDataFiles;
	}
}
