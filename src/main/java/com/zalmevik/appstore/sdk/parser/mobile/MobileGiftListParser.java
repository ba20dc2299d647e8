/*
 * Reads a gift list reply into a MobileGiftListReply. The total count comes from totalnum, and the
 * gifts come from the giftlistinfo array nested inside the giftlistinfos object, each converted by
 * MobileParseUtil.getMobileGiftInfo. Empty input, a non-zero resultcode, an errorcode key or a
 * parse exception each leave an ErrorData in errorInfo. An errorcode key also copies its code and
 * errordesc there and skips the gift fields.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileGiftListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机应用礼品列表接口分析器<br>
 * 	
 */
public class MobileGiftListParser extends AppStoreDataParser {

	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String totalnum = "totalnum";
	private final String mTagResultcode = "resultcode";
	private final String giftlistinfos = "giftlistinfos";
	private final String giftlistinfo = "giftlistinfo";
	private final MobileGiftListReply  reply  = new MobileGiftListReply();
	@Override
	public void parse() {

		/**
		 * 检测返回数据有效性
		 */
		if(SDKUtil.isEmpty(data))
		{
			result = reply;
			errorInfo = new ErrorData();		
			return;
		}
		try	
		{
			JSONObject jo = new JSONObject(data);
			/**
			 * 获取顶级对象结果状态
			 */
			int status = jo.optInt(mTagResultcode);
			/**
			 * 获取全局错误并构建errorInfo
			 */
			if(status != 0)
			{
				errorInfo = new ErrorData();				
			}
			reply.setStatus(String.valueOf(status));
			if(jo.has(mTagErrorCode))
			{
				int errorCode = jo.optInt(mTagErrorCode);
				String errorDesc = jo.optString(mTagErrorDesc);
				if(errorInfo == null)
				{
					errorInfo = new ErrorData();
				}
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorDesc);
			}else{
				// totalnum is stored as the server sends it and need not match the number of gifts
				// parsed below.
				reply.setTotalNum(jo.optInt(totalnum));
				JSONObject jo_gifts = jo.optJSONObject(giftlistinfos);
				if (jo_gifts!=null) {
					JSONArray ja_gifts = jo_gifts.optJSONArray(giftlistinfo);
					if(ja_gifts!=null&&ja_gifts.length()>0){
						for (int i = 0; i < ja_gifts.length(); i++) {
							// Non-object entries are not skipped here: optJSONObject yields null
							// for them, and the only filter is a null return from
							// getMobileGiftInfo.
							JSONObject jo_gift = ja_gifts.optJSONObject(i);
							MobileGiftInfo giftInfo = MobileParseUtil.getMobileGiftInfo(jo_gift);
							if (giftInfo!=null) {
								reply.getMobileGiftInfos().add(giftInfo);
							}
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			if(errorInfo == null)
			{
				errorInfo = new ErrorData();
			}
		}
		result = reply;
	}
}
