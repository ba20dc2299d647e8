// Stand-in for the maker's report library (com.ju.lib.datareport.Reporter): builds each event as a JSON object
// (the caller's fields plus appKey, deviceId, version and logType) and POSTs it on a background thread.
package com.ju.lib.datareport;

import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Reporter {
    private static final String TAG = "Reporter";
    private static final int TIMEOUT_MS = 10000;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private final String mAppKey;
    private final String mDeviceId;
    private final String mVersion;
    private final String mUrl;

    Reporter(String appKey, String deviceId, String version, String url) {
        mAppKey = appKey;
        mDeviceId = deviceId;
        mVersion = version;
        mUrl = url;
    }

    public void report(Map<String, String> params) {
        send("business", params);
    }

    public void reportCrash(Map<String, String> params) {
        send("crash", params);
    }

    public void constantlyReportByStrategy(Map<String, String> params) {
        send("constant", params);
    }

    private void send(String logType, Map<String, String> params) {
        final String body;
        try {
            JSONObject json = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            json.put("appKey", mAppKey);
            json.put("deviceId", mDeviceId);
            json.put("version", mVersion);
            json.put("logType", logType);
            body = json.toString();
        } catch (Exception e) {
            Log.e(TAG, "build report failed", e);
            return;
        }
        if (mUrl == null || mUrl.isEmpty()) {
            Log.d(TAG, "no report url, " + body);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(body);
            }
        });
    }

    private void post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            Log.d(TAG, "report sent, code = " + connection.getResponseCode());
        } catch (Exception e) {
            Log.e(TAG, "report failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
