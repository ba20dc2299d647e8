// Stand-in for the cloud SDK's clock (com.zalmevik.hitv.hicloud.clock.SystemTime). The SDK keeps server-aligned time;
// with no time server behind the stand-in it keeps the device clock.
package com.zalmevik.hitv.hicloud.clock;

import android.content.Context;

public class SystemTime {

	private static SystemTime sInstance;

	private SystemTime() {
	}

	public static synchronized SystemTime getInstance(Context context, String deviceId) {
		if (sInstance == null) {
			sInstance = new SystemTime();
		}
		return sInstance;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
