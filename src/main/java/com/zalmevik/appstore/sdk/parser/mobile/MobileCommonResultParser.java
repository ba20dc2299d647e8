/*
 * Turns a JSON reply with a result code into a MobileCommonResultReply, which always ends up in
 * result. The reply's code is the parsed resultcode, or 1 when the input is empty or fails to
 * parse. When an errorcode key is present, its code and errordesc go into errorInfo and the reply,
 * comment id and up flags are not read.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCommonResultReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONObject;

/**
 * 手机应用通用结果接口数据解析器
 *
 */
public class MobileCommonResultParser extends AppStoreDataParser {
	
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String replyflag = "replyflag";
	private final String commentid = "commentid";
	private final String upflag = "upflag";
	private final String mTagResultcode = "resultcode";
	private final String giftcode = "giftcode";
	private final MobileCommonResultReply  reply  = new  MobileCommonResultReply();
	@Override
	public void parse() {
		//检测返回数据有效性
		if(SDKUtil.isEmpty(data))
		{
			result = reply;
			errorInfo = new ErrorData();
			reply.setResultcode(1);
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
			reply.setResultcode(status);
			// The gift code is read before the errorcode check, so it is filled even when the
			// server reports an error.
			reply.setGiftCode(jo.optString(giftcode));
			if(jo.has(mTagErrorCode)){
				int errorCode = jo.optInt(mTagErrorCode);
				String errorDesc = jo.optString(mTagErrorDesc);
				if(errorInfo == null)
				{
					errorInfo = new ErrorData();
				}
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorDesc);
			}else{
				// A missing or zero replyflag gives false; any other integer gives true.
				reply.setHasNewReply(jo.optInt(replyflag)==0?false:true);
				reply.setCommentid(jo.optLong(commentid));
				reply.setUp(jo.optInt(upflag)==0?false:true);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			errorInfo = new ErrorData();
			// This overrides the status stored above, so a parse failure reads as code 1 even when
			// resultcode was 0.
			reply.setResultcode(1);
		}
		/**
		 * 构造返回对象
		 */
		result = reply;
	}

}
