// Stand-in for the cloud SDK's device-id helper (com.zalmevik.hitv.hicloud.util.DeviceConfig). It reads the phone's
// id from the telephony service and, where the system withholds it (no permission, no telephony), the Android id.
package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceConfig {

	private DeviceConfig() {
	}

	/**
	 * Returns "" when neither id can be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			id = null;
		} catch (RuntimeException e) {
			id = null;
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}
}
