// Stand-in for the cloud SDK's push-message client (com.zalmevik.hitv.hicloud.service.MessageService). It sends plain
// HTTP GETs to the domain of the HiSDKInfo it is given (the store stand-in server answers them when it runs):
//   http://<domain>/message/getPhoneMsgConfig?token=..&languageId=..
//   http://<domain>/message/getPhoneMsg?token=..&languageId=..&<the caller's parameters>
// and hands back the reply body, or null when there is no domain or the call fails.
package com.zalmevik.hitv.hicloud.service;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MessageService {

	private static final String TAG = "MessageService";
	private static final int TIMEOUT = 10000;

	private HiSDKInfo mInfo;

	public MessageService(HiSDKInfo info) {
		mInfo = info;
	}

	public void refresh(HiSDKInfo info) {
		mInfo = info;
	}

	public String getPhoneMsgConfig() {
		return get("message/getPhoneMsgConfig", null);
	}

	public String getPhoneMsg(HashMap<String, String> params) {
		return get("message/getPhoneMsg", params);
	}

	private String get(String method, Map<String, String> params) {
		HiSDKInfo info = mInfo;
		if (info == null || TextUtils.isEmpty(info.getDomainName())) {
			Log.e(TAG, "domainName is null");
			return null;
		}
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("token", info.getToken());
		query.put("languageId", info.getLanguageId());
		if (params != null) {
			query.putAll(params);
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder url = new StringBuilder("http://").append(info.getDomainName()).append('/').append(method);
			char sep = '?';
			for (Map.Entry<String, String> e : query.entrySet()) {
				url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				sep = '&';
			}
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, method + " http " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, method + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
