/*
 * Reads a CPD response into a MobileCPDReply that carries the numeric resultcode plus a download
 * URL and a source. An errorcode key diverts to ErrorData instead. A non-zero resultcode or a JSON
 * exception also sets errorInfo, which getResult reports.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCPDReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONObject;

/**
 * @ClassName : MobileCPDParser
 * @Description : 获取CPD下载地址和来源的解析
 */
public class MobileCPDParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String mTagResultcode = "resultcode";
	private final String downloadurl = "downloadurl";
	private final String source = "source";

	private final MobileCPDReply reply;
	
	public MobileCPDParser(){
		reply = new MobileCPDReply();
	}

	@Override
	public void parse() {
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
			// The code is stored as an int through setResultcode; getResult sets the status string
			// separately.
			reply.setResultcode(resultCode);
			if(json.has(mTagErrorCode)) {
				int errorCode = json.optInt(mTagErrorCode);
				String errorName = json.optString(mTagErrorDesc);
				if(errorInfo == null)
					errorInfo = new ErrorData();
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorName);
			} else {
				// optString returns an empty string for a missing key, so {"resultcode":0} yields
				// an empty downloadUrl and source with no error.
				reply.setDownloadUrl(json.optString(downloadurl));
				reply.setSource(json.optString(source));
			}
		} catch(Exception e) {
			// Printed and reported as an error; fields set before the failure remain on the reply.
			e.printStackTrace();
			if(errorInfo == null)
				errorInfo = new ErrorData();
		}
		result = reply;
	}
}
