/*
 * Parses a benefits group response. The resultcode becomes the reply status, and a non-zero value
 * flags an error. A top-level errorcode fills ErrorData; otherwise JsonParseUtil maps the full
 * body to a BenifitsGroupReply that replaces the constructor's instance.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.BenifitsGroupReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONObject;

/**
 * @ClassName : MobileBenifitsGroupParser
 * @Description : 获取福利组信息解析类
 */
public class MobileBenifitsGroupParser extends AppStoreDataParser{
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String mTagResultcode = "resultcode";

	private BenifitsGroupReply reply;
	
	public MobileBenifitsGroupParser(){
		reply = new BenifitsGroupReply();
	}

	@Override
	public void parse () {
		if(SDKUtil.isEmpty(data)) {
			result = reply;
			errorInfo = new ErrorData();
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			int resultCode = json.optInt(mTagResultcode);
			if(resultCode != 0) {
				errorInfo = new ErrorData();
			}
			reply.setStatus(String.valueOf(resultCode));
			// The branch depends on the key being present, not on its value:
			// {"resultcode":0,"errorcode":0} still produces ErrorData with code "0".
			if(json.has(mTagErrorCode)) {
				int errorCode = json.optInt(mTagErrorCode);
				String errorName = json.optString(mTagErrorDesc);
				if(errorInfo == null)
					errorInfo = new ErrorData();
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorName);
			} else {
				reply = JsonParseUtil.getObjectFromJson(data, BenifitsGroupReply.class);
			}
		} catch(Exception e) {
			// A malformed body leaves errorInfo set, so getResult marks the reply as failed while
			// still returning it.
			e.printStackTrace();
			if(errorInfo == null)
				errorInfo = new ErrorData();
		}
		result = reply;
	}
}
