// Stand-in for the cloud SDK's app launcher (com.zalmevik.hitv.hicloud.util.StartAppUtil). It takes a package name,
// or a JSON string carrying one in "packageName", and starts that package's launcher activity.
package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class StartAppUtil {

	private StartAppUtil() {
	}

	/**
	 * Returns false when no package is named, it has no launcher activity, or it can't be started.
	 */
	public static boolean startApp(Context context, String app) {
		if (context == null || TextUtils.isEmpty(app)) {
			return false;
		}
		String packageName = app.trim();
		try {
			if (packageName.startsWith("{")) {
				packageName = new JSONObject(packageName).optString("packageName");
			}
			if (TextUtils.isEmpty(packageName)) {
				return false;
			}
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent == null) {
				Log.e("StartAppUtil", "no launcher activity in " + packageName);
				return false;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e("StartAppUtil", "startApp failed: " + e);
			return false;
		}
	}
}
