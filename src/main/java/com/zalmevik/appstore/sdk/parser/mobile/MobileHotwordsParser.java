/*
 * Collects hot search words, in array order, from the searchwords array into the string list of a
 * HotwordsListReply. Each entry is an object whose hotword field is taken, and entries that are
 * not objects are skipped. Empty input, a non-zero resultcode, an errorcode key or a parse
 * exception leaves an ErrorData in errorInfo. An errorcode key also stops the word list from being
 * read.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.HotwordsListReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机应用热词接口数据解析器
 *
 */
public class MobileHotwordsParser extends AppStoreDataParser {
	
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String totalnum = "totalnum";
	private final String searchwords = "searchwords";
	private final String hotword = "hotword";
	private final String mTagResultcode = "resultcode";
	private final HotwordsListReply  reply  = new HotwordsListReply();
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
			reply.setStatus(String.valueOf(status));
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
				
				JSONArray array = jo.optJSONArray(searchwords);
				if (array!=null&&array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo_hotword = array.optJSONObject(i);
						if (jo_hotword!=null) {
							// optString returns an empty string when hotword is absent, so such an
							// entry still adds "" to the list instead of being dropped.
							String _hotword = jo_hotword.optString(hotword);
							reply.getList().add(_hotword);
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
