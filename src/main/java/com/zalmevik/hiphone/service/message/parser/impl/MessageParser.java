/*
 * Parses a message-list response into a MessageListBean holding the status, any error details and
 * one MessageInfo per element of "msgs", and stores it as result. Missing fields fall back to the
 * opt defaults, which are empty strings and 0. It also offers a standalone Base64-to-UTF-8
 * decoder.
 */
package com.zalmevik.hiphone.service.message.parser.impl;

import android.text.TextUtils;
import android.util.Base64;

import com.zalmevik.hiphone.service.message.bean.MessageInfo;
import com.zalmevik.hiphone.service.message.bean.MessageListBean;
import com.zalmevik.hiphone.service.message.parser.MessageJsonParser;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser extends MessageJsonParser {
	@Override
	public void parse() {
		// On null or empty data, parse returns before touching result, so any earlier result stays
		// in place.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		MessageListBean msg = null;
		try {
			JSONObject json = new JSONObject(data);
			// A missing "response" throws JSONException, so the catch runs and result is left
			// null.
			JSONObject pack = json.getJSONObject("response");
			if (null != pack) {
				msg = new MessageListBean();
				msg.setStatus(pack.optString("resultCode"));
				// Error details are read only when resultCode equals "1".
				if ("1".equalsIgnoreCase(msg.getStatus())) {
					ErrorInfo err = new ErrorInfo();
					err.setErrorCode(pack.optString("errorCode"));
					err.setErrorName(pack.optString("errordesc"));
					msg.setErrorInfo(err);
				}
				// If "msgs" is absent or not an array, the message list is never set on msg.
				JSONArray msgs = pack.optJSONArray("msgs");
				if (null != msgs) {
					List<MessageInfo> messageList = new ArrayList<MessageInfo>();
					for (int i = 0; i < msgs.length(); i++) {
						// A non-object element throws and abandons the whole list, even the
						// entries already built.
						JSONObject info = msgs.getJSONObject(i);
						MessageInfo message = new MessageInfo();
						// A missing id becomes 0 and a missing startupType becomes 0.
						message.setId(info.optLong("id"));
						message.setTitle(info.optString("title"));
						message.setContent(info.optString("content"));
						message.setPackageName(info.optString("packageName"));
						message.setStartupCommand(info.optString("startupCommand"));
						message.setStartupType(info.optInt("startupType"));
						message.setStartupUrl(info.optString("startupUrl"));
						message.setLogoUrl(info.optString("logoUrl"));
						messageList.add(message);
					}
					msg.setMessageList(messageList);
				}
			}
		} catch (JSONException e) {
			HiLog.e("MessagePushParser", "Json wrong");
		}
		// After a JSONException, result is null or a partly filled bean, depending on where
		// parsing stopped.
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
				// Undecodable input or a charset failure yields null instead of an exception.
				byte[] buffer = Base64.decode(base64Str, Base64.DEFAULT);
				return new String(buffer, "UTF-8");
			} catch (Exception e) {
				return null;
			}
		}
	}
}
