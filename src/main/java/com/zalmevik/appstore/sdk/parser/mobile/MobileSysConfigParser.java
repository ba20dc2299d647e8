/*
 * Reads the system configuration reply into a MobileSysConfigReply: a log-upload permission flag
 * and a list of system info entries from objectlists. Each entry is converted by
 * MobileParseUtil.getMobileSystemInfo. The result code is stored as an int through setResultcode
 * rather than as a status string. Empty input, a non-zero resultcode, an errorcode key or a parse
 * exception leaves an ErrorData in errorInfo. An errorcode key also skips the flag and the list.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileSysConfigReply;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取配置信息接口数据解析器
 *
 */
public class MobileSysConfigParser extends AppStoreDataParser {


	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String logflag = "logflag";
	private final String mTagResultcode = "resultcode";
	private final String objectlists = "objectlists";
	private final MobileSysConfigReply reply = new MobileSysConfigReply();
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
				//是否允许日志上报
				int log_flag = jo.optInt(logflag);
				// A missing logflag reads as 0, so logging stays disallowed unless the server
				// sends a non-zero value.
				reply.setLogAllowed(log_flag==0?false:true);
				JSONArray array = jo.optJSONArray(objectlists);
					if(array!=null&&array.length()>0){
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo_objectinfo = array.optJSONObject(i);
							// Non-object entries are skipped, and a missing or empty objectlists
							// leaves the info list empty.
							if(jo_objectinfo != null)
							{
								reply.getMobileSystemInfos().add(MobileParseUtil.getMobileSystemInfo(jo_objectinfo));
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
		/**
		 * 构造返回对象
		 */
		result = reply;
	}

}
