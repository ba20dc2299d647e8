/*
 * Parses a comment listing for an app into a MobileCommentInfoReply. The reply holds the total
 * count, a per-score distribution from scorerange, and one MobileCommentInfo for each object in
 * commentlists, built by MobileParseUtil.getMobileCommentInfo. errorInfo is set on a non-zero
 * resultcode, a top-level errorcode key or an exception.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommentInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName : MobileCommentInfoParser
 * @Description : 获取用户评论信息（查看评论）解析类
 */
public class MobileCommentInfoParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String commentlists = "commentlists";
	private final String scorerange = "scorerange";
	private final String totalnum = "totalnum";
	private final String mTagResultcode = "resultcode";

	private final MobileCommentInfoReply reply;
	
	public MobileCommentInfoParser(){
		reply = new MobileCommentInfoReply();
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
			reply.setStatus(String.valueOf(resultCode));
			if(json.has(mTagErrorCode)) {
				int errorCode = json.optInt(mTagErrorCode);
				String errorName = json.optString(mTagErrorDesc);
				if(errorInfo == null)
					errorInfo = new ErrorData();
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorName);
			} else {
				reply.setTotalNum(json.optInt(totalnum));
				JSONArray scoreRange = json.optJSONArray(scorerange);
				if (null != scoreRange && scoreRange.length() > 0) {
					// The array is copied element by element. optInt turns entries that cannot be
					// read as numbers into 0, so [5,"x",2] becomes {5,0,2}.
					int[] probList = new int[scoreRange.length()];
					for (int i = 0; i < scoreRange.length(); i++) {
						probList[i] = scoreRange.optInt(i);
					}
					// When scorerange is absent or empty, setScoreRange is not called and the
					// reply keeps its default.
					reply.setScoreRange(probList);
				}
				JSONArray list = json.optJSONArray(commentlists);
				if(null != list && list.length() > 0) {
					for(int i = 0; i < list.length(); i++) {
						JSONObject couponJson = list.optJSONObject(i);
						if(null != couponJson){
							// Null entries and non-objects in commentlists are skipped, and every
							// object found is added in array order.
							MobileCommentInfo commentinfo = MobileParseUtil.getMobileCommentInfo(couponJson);
							reply.getMobileCommentInfo().add(commentinfo);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(errorInfo == null)
				errorInfo = new ErrorData();
		}
		result = reply;
	}
}
