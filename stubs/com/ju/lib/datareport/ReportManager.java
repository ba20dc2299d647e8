// Stand-in for the maker's report library (com.ju.lib.datareport.ReportManager): hands out Reporters that build
// each event as JSON and POST it to the report URL set by the system property "ju.datareport.url" (unset: logged only).
package com.ju.lib.datareport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ReportManager {
    static final String URL_PROPERTY = "ju.datareport.url";

    private static ReportManager sInstance;

    private final String mDeviceId;
    private final String mVersion;
    private final Map<String, Reporter> mReporters = new HashMap<>();

    private ReportManager(String deviceId, String version) {
        mDeviceId = deviceId;
        mVersion = version;
    }

    /**
     * One manager per process; a call with another device id or version makes a new one.
     */
    public static synchronized ReportManager getInstance(Context context, String deviceId, String version) {
        if (sInstance == null || !equals(sInstance.mDeviceId, deviceId) || !equals(sInstance.mVersion, version)) {
            sInstance = new ReportManager(deviceId, version);
        }
        return sInstance;
    }

    public synchronized Reporter getReporter(String appKey) {
        Reporter reporter = mReporters.get(appKey);
        if (reporter == null) {
            reporter = new Reporter(appKey, mDeviceId, mVersion, System.getProperty(URL_PROPERTY));
            mReporters.put(appKey, reporter);
        }
        return reporter;
    }

    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
