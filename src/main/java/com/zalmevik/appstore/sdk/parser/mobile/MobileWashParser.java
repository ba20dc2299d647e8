/*
 * Reads a reply with a download URL and attached data into a MobileWashReply, storing the result
 * code as an int. Empty input, a non-zero resultcode, an errorcode key or a parse exception leaves
 * an ErrorData in errorInfo. With an errorcode key, its code and errordesc are copied there and
 * the URL fields stay unset.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileWashReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONObject;

public class MobileWashParser extends AppStoreDataParser {

	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String mTagResultcode = "resultcode";
	private final String downloadurl = "downloadurl";
	private final String attachdata = "attachdata";
	private final MobileWashReply  reply  = new MobileWashReply();
	@Override
	public void parse() {
		//检测返回数据有效性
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
			reply.setResultcode(status);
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
				// optString gives an empty string for a missing downloadurl or attachdata, so on
				// success callers see "" rather than null.
				reply.setDownloadUrl(jo.optString(downloadurl));
				reply.setAttachdata(jo.optString(attachdata));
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
