package com.zalmevik.upgrade;

import android.content.Context;

/**
 * State of the one self-upgrade run at a time: what SelfUpgrader was asked. The download
 * progress that Downloader reports goes on to the handler.
 */
public class Global {

	/** Check made by itself when the app starts */
	public static final int CHECK_AUTO = 0;
	/** Check the user asked for from the menu */
	public static final int CHECK_BY_MENU = 1;

	private static Context sContext;
	private static String sToken;
	private static int sCheckType;
	private static int sIconRes;
	private static int sNameRes;
	private static String sDomain;
	private static UpgradeEventHandler sHandler;

	static synchronized void init(Context context, String token, int checkType, int iconRes,
			int nameRes, String domain, UpgradeEventHandler handler) {
		sContext = context;
		sToken = token;
		sCheckType = checkType;
		sIconRes = iconRes;
		sNameRes = nameRes;
		// appstore.server=host:port (e.g. the stand-in store server) takes the place of the domain's host
		String server = System.getProperty("appstore.server");
		sDomain = server == null || server.isEmpty() || domain == null ? domain
				: domain.indexOf('/') < 0 ? server : server + domain.substring(domain.indexOf('/'));
		sHandler = handler;
	}

	/**
	 * The context upgrade was called with: the activity that shows the dialogs.
	 */
	public static Context getContext() {
		return sContext;
	}

	public static String getToken() {
		return sToken;
	}

	public static int getCheckType() {
		return sCheckType;
	}

	public static int getIconRes() {
		return sIconRes;
	}

	public static int getNameRes() {
		return sNameRes;
	}

	public static String getDomain() {
		return sDomain;
	}

	public static UpgradeEventHandler getHandler() {
		return sHandler;
	}

	public static void setDownloadedPercent(int percent) {
		UpgradeEventHandler handler = sHandler;
		if (handler != null) {
			handler.obtainMessage(UpgradeEventHandler.MSG_DOWNLOAD_PROGRESS, percent, 0).sendToTarget();
		}
	}
}
