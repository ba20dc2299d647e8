/*
 * Builds a MobileGameCategoryListReply from a JSON category list. Each category pairs its id, name
 * and picture with the apps listed under it, and each app is converted by
 * MobileParseUtil.getMobileAppInfo. A non-zero resultcode or an errorcode key produces an
 * ErrorData, and an errorcode key also skips the list. Categories go straight into the reply, so
 * an exception midway keeps the ones already added.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileGameCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGameCategoryInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileGameCategoryParser extends AppStoreDataParser{
	
	private final String mTagErrorCode = "errorcode";
	
	private final String mTagErrorDesc = "errordesc";
	
	private final String categorylists = "categorylists";
	
	private final String categoryid = "categoryid";
	
	private final String categorypicture = "categorypicture";
	
	private final String categoryname = "categoryname";
	
	private final String objectlists = "objectlists";
	
	private final String mTagResultcode = "resultcode";
	
	private  final  MobileGameCategoryListReply reply   = new MobileGameCategoryListReply();

	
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
			}
			else
			{
				
				// optJSONArray returns null when the key is missing or is not an array, so a reply
				// without categorylists yields an empty category list rather than an exception.
				JSONArray array = jo.optJSONArray(categorylists);
				if (array!=null&&array.length()>0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jObject = array.optJSONObject(i);
						// Non-object entries are skipped: an array of three entries of which one
						// is a string gives two categories.
						if (jObject!=null) {
							MobileGameCategoryInfo gameCategoryInfo = new MobileGameCategoryInfo();
							MobileCategoryInfo  categoryInfo = new MobileCategoryInfo();
							categoryInfo.setCategoryId(jObject.optLong(categoryid));
							categoryInfo.setCategoryName(jObject.optString(categoryname));
							categoryInfo.setCategoryPic(jObject.optString(categorypicture));
							// Every category from this reply is marked as having no children; its
							// apps sit in the wrapping MobileGameCategoryInfo instead.
							categoryInfo.setHasChild(false);
							
							JSONArray array1 = jObject.optJSONArray(objectlists);
							
							if(array1!=null&&array1.length()>0)
							{
								for (int j = 0; j < array1.length(); j++) {
									JSONObject jObject1 = array1.optJSONObject(j);
									if (jObject1!=null) {
										gameCategoryInfo.getMobileAppInfos().add(MobileParseUtil.getMobileAppInfo(jObject1));
									}
								}
							}
							
							// A category with a missing or empty objectlists is still added, with
							// an empty app list.
							gameCategoryInfo.setMobileCategoryInfo(categoryInfo);
							reply.getMobileGameCategoryInfos().add(gameCategoryInfo);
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
