/*
 * Reads installed package information together with its signing certificates through
 * PackageManager.GET_SIGNATURES.
 */
package com.zalmevik.hitv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureUtil {

	/** 已安装应用的包信息（带签名），未安装时为 null */
	@SuppressWarnings("deprecation")
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		// Null arguments give null without any lookup.
		if (context == null || packageName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
