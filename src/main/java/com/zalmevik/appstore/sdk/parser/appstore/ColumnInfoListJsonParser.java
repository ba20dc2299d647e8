/*
 * Turns a JSON reply into a ColumnInfoListReply. It stores resultCode as the status, and when the
 * object has a top-level errorCode it copies that code and errorDesc into errorInfo. Otherwise
 * JsonParseUtil maps the whole string into a new reply. Malformed JSON puts the exception message
 * into errorInfo.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.ColumnInfoListReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ColumnInfoListJsonParser extends  AppStoreDataParser{

	private ColumnInfoListReply reply = new ColumnInfoListReply();
	private static final String K_resultCode = "resultCode";
	private static final String K_errorCode = "errorCode";
	private static final String K_errorDesc = "errorDesc";
	
	@Override
	public void parse() {
		if(SDKUtil.isEmpty(data)){
			this.result = reply;
			return;
		}
		JSONObject obj = null;
		try {
			obj = new JSONObject(data);
			// optInt gives 0 when the key is missing, so a missing resultCode counts as success;
			// any other value creates an errorInfo with no code or name yet.
			int resultcode = obj.optInt(K_resultCode);
			if(resultcode != 0){
				errorInfo = new ErrorData();
			}
			// This status is set on the current reply object; the else branch below replaces reply
			// with a freshly mapped instance.
			reply.setStatus(String.valueOf(resultcode));
			// Tested on the parsed object, so only a top-level "errorCode" key selects the
			// error branch.
			if(obj.has(K_errorCode)){
				int errorCode = obj.optInt(K_errorCode);
				String errorDesc = obj.optString(K_errorDesc);
				if(errorInfo == null){
					errorInfo = new ErrorData();
				}
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorDesc);
			}else{
				reply = JsonParseUtil.getObjectFromJson(data, ColumnInfoListReply.class);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(errorInfo == null){
				errorInfo = new ErrorData();
			}
			// The exception message replaces any name set earlier.
			errorInfo.setErrorName(e.getMessage());
		}
		this.result = reply;
	}

}
