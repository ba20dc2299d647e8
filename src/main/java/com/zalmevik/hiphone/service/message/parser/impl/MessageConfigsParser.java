/*
 * Parses a config response into a ConfigInfo holding the status, any error details, the two pull
 * cycles and a list of license strings, and stores it as result. It also offers a standalone
 * Base64-to-UTF-8 decoder.
 */
package com.zalmevik.hiphone.service.message.parser.impl;

import android.text.TextUtils;
import android.util.Base64;

import com.zalmevik.hiphone.service.message.bean.ConfigInfo;
import com.zalmevik.hiphone.service.message.parser.MessageJsonParser;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageConfigsParser extends MessageJsonParser {
	@Override
	public void parse() {
		// On null or empty data, parse returns before touching result, so any result from an
		// earlier parse stays in place.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		ConfigInfo msg = null;
		try {
			JSONObject json = new JSONObject(data);
			// getJSONObject throws JSONException when "response" is absent, so the catch handles
			// that case and result ends up null.
			JSONObject pack = json.getJSONObject("response");
			if (null != pack) {
				msg = new ConfigInfo();
				msg.setStatus(pack.optString("resultCode"));
				// A resultCode of "1" is treated as an error, and only then is an ErrorInfo
				// attached.
				if ("1".equalsIgnoreCase(msg.getStatus())) {
					ErrorInfo err = new ErrorInfo();
					err.setErrorCode(pack.optString("errorCode"));
					err.setErrorName(pack.optString("errordesc"));
					msg.setErrorInfo(err);
				}
				// optLong yields 0 when a cycle key is missing or not numeric.
				msg.setConfigPullCycle(pack.optLong("configPullCycle"));
				msg.setMsgPullCycle(pack.optLong("msgPullCycle"));
				JSONArray license = pack.optJSONArray("licenses");
				if (null != license) {
					List<String> licenses = new ArrayList<String>();
					for (int i = 0; i < license.length(); i++) {
						// A non-object element throws here, so any licenses gathered so far are
						// not set on msg.
						JSONObject info = license.getJSONObject(i);
						HiLog.d(TAG, "license is " + info.optString("license"));
						licenses.add(info.optString("license"));
					}
					msg.setLicenses(licenses);
				}
			}
		} catch (JSONException e) {
			HiLog.e("MessagePushParser", "Json wrong");
		}
		// Reached after a JSONException too: result is null if "response" failed, otherwise the
		// partly filled ConfigInfo.
		this.result = msg;
	}

	/**
	 * 将base64编码后的数据解码成utf-8的数据
	 */
	public static String getFromBASE64(String base64Str) {

		if (base64Str == null) {
			return null;
		} else {
			// 解码
			try {
				// Any failure, whether bad Base64 or the charset, returns null.
				byte[] buffer = Base64.decode(base64Str, Base64.DEFAULT);
				return new String(buffer, "UTF-8");
			} catch (Exception e) {
				return null;
			}
		}
	}
}
