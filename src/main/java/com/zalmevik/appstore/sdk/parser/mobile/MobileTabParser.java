/*
 * Parses a tab reply by checking the resultcode and errorcode header by hand. When no errorcode is
 * present, JsonParseUtil maps the whole JSON text into a MobileTabReply. Empty input, a non-zero
 * resultcode, an errorcode key or a parse exception leaves an ErrorData in errorInfo.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileTabReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONObject;

public class MobileTabParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";

	private final String mTagErrorDesc = "errordesc";

	private final String mTagResultcode = "resultcode";

	/**
	 * This field is not final because the success path replaces it with the mapped object. The
	 * status set below survives only when that mapping does not happen.
	 */
	private MobileTabReply reply = new MobileTabReply();

	@Override
	public void parse() {
		/**
		 * 检测返回数据有效性
		 */
		if (SDKUtil.isEmpty(data)) {
			result = reply;
			errorInfo = new ErrorData();
			return;
		}

		try {
			JSONObject jo = new JSONObject(data);
			/**
			 * 获取顶级对象结果状态
			 */
			int status = jo.optInt(mTagResultcode);
			/**
			 * 获取全局错误并构建errorInfo
			 */
			if (status != 0) {
				errorInfo = new ErrorData();
			}
			reply.setStatus(String.valueOf(status));
			if (jo.has(mTagErrorCode)) {
				int errorCode = jo.optInt(mTagErrorCode);
				String errorDesc = jo.optString(mTagErrorDesc);
				if (errorInfo == null) {
					errorInfo = new ErrorData();
				}
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorDesc);
			} else {
				reply = JsonParseUtil.getObjectFromJson(data,
						MobileTabReply.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (errorInfo == null) {
				errorInfo = new ErrorData();
			}
		}

		/**
		 * 构造返回对象
		 */
		result = reply;
	}

}
