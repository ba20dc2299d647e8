/*
 * Parses a JSON ad reply. It first reads resultCode into the reply's status and creates errorInfo
 * when the code is nonzero. If the top-level object has an errorCode key, the error code and
 * description go into errorInfo. Otherwise the whole string is mapped into a new AdInfoReply by
 * JsonParseUtil, which replaces the reply object that held the status.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.AdInfoReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: AdInfoJsonParser
 * @Description: 广告解析
 * 
 * 
 */
public class AdInfoJsonParser extends AppStoreDataParser{

	private static final String K_errorCode = "errorCode";
	
	private static final String K_errorDesc = "errorDesc";
	
	private static final String K_resultCode = "resultCode";
	
	private AdInfoReply reply = new AdInfoReply();
	
	
	
	@Override
	public void parse() {
		if (SDKUtil.isEmpty(data)) {
			result = reply;
			return;
		} else {
			try {
				JSONObject obj = new JSONObject(data);	
				// optInt returns 0 when the key is absent or cannot be read as a number, so a
				// missing code counts as success.
				int resultcode = obj.optInt(K_resultCode);
				if (resultcode != 0) {
					errorInfo =new ErrorData();
				}
				reply.setStatus(String.valueOf(resultcode));
				// This is a key check, so only a top-level errorCode key takes the error
				// branch.
				if (obj.has(K_errorCode)) {
					int errorCode  = obj.optInt(K_errorCode) ;
					String errorDesc = obj.optString(K_errorDesc);
					errorInfo = errorInfo == null ? new ErrorData()
							: errorInfo;
					errorInfo.setErrorCode(String.valueOf( errorCode));
					errorInfo.setErrorName(errorDesc);
				} else {
					// The replacement reply object does not carry over the status set above.
					reply = JsonParseUtil.getObjectFromJson(data, AdInfoReply.class);
				}
				
			} catch (JSONException e) {
				// On malformed JSON the exception message becomes the error name, and result still
				// gets the current reply.
				e.printStackTrace();
				errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
				errorInfo.setErrorName(e.getMessage());
			}
			result= reply;
		}
	}
}
