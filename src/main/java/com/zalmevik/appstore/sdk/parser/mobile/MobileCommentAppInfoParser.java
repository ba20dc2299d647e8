/*
 * Parses a list of apps the user has commented on. For a successful body, totalnum is copied as
 * given. Each object in commentlists becomes a MobileCommentAppInfo that pairs the app parsed by
 * MobileParseUtil.getMobileAppInfo with the comment from getMobileCommentInfo. A non-zero
 * resultcode, a top-level errorcode or an exception sets errorInfo.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentAppInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentAppInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName : MobileCommentAppInfoParser
 * @Description : 获取用户评论应用列表信息解析类
 */
public class MobileCommentAppInfoParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String commentlists = "commentlists";
	private final String appinfo = "appinfo";
	private final String commentinfo = "commentinfo";
	private final String totalnum = "totalnum";
	private final String mTagResultcode = "resultcode";

	private final MobileCommentAppInfoReply reply;
	
	public MobileCommentAppInfoParser(){
		reply = new MobileCommentAppInfoReply();
	}

	@Override
	public void parse() {
		if(SDKUtil.isEmpty(data)) {
			// Empty data skips JSON parsing, and the blank ErrorData makes getResult report status
			// "1".
			errorInfo = new ErrorData();
			result = reply;
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			int resultCode = json.optInt(mTagResultcode);
			if (resultCode != 0) {
				errorInfo = new ErrorData();
			}
			reply.setStatus(String.valueOf(resultCode));
			if (json.has(mTagErrorCode)) {
				int errorCode = json.optInt(mTagErrorCode);
				String errorName = json.optString(mTagErrorDesc);
				if (errorInfo == null)
					errorInfo = new ErrorData();
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorName);
			} else {
				// totalnum comes from the server and is not checked against the number of items
				// actually parsed.
				reply.setTotalnum(json.optInt(totalnum));
				JSONArray list = json.optJSONArray(commentlists);
				if(null != list && list.length()>0){
					for(int i = 0; i < list.length(); i++){
						JSONObject infoJson = list.optJSONObject(i);
						if(null != infoJson){
							MobileCommentAppInfo commentAppInfo = new MobileCommentAppInfo();
							// A missing or non-object appinfo leaves the app unset, and the same
							// holds for commentinfo below.
							JSONObject commentJson = infoJson.optJSONObject(appinfo);
							if(null != commentJson){
								commentAppInfo.setMobileAppInfo(MobileParseUtil.getMobileAppInfo(commentJson));
							}
							JSONObject commentInfoJson = infoJson.optJSONObject(commentinfo);
							if(null != commentInfoJson){
								commentAppInfo.setMobileCommentInfo(MobileParseUtil.getMobileCommentInfo(commentInfoJson));
							}
							// The item is added even when both parts are missing, so
							// {"commentlists":[{}]} yields one empty MobileCommentAppInfo.
							reply.getMobileCommentAppInfos().add(commentAppInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			// Items added before an exception stay in the reply, and errorInfo is set so the
			// failure is reported.
			e.printStackTrace();
			if (errorInfo == null)
				errorInfo = new ErrorData();
		}
		result = reply;
	}
}
