/*
 * Builds a two-level category tree from the category list response. Each entry of categorylists
 * becomes a MobileFirstCategoryInfo holding its categorytype. Each of that entry's
 * firstcategorylists items becomes a parent MobileCategoryInfo, and each secondcategorylists item
 * under that parent becomes its child. A non-zero resultcode, a top-level errorcode key or an
 * exception sets errorInfo, and the reply built so far is still the result.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import android.util.Log;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileCategoryListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCategoryInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileFirstCategoryInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName : MobileCategoryParser
 * @Description : 获取分类列表信息解析类
 */
public class MobileCategoryParser extends AppStoreDataParser {
	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String categorylists = "categorylists";
	
	private final String categorytype = "categorytype";
	private final String firstcategorynum = "firstcategorynum";
	private final String firstcategorylists = "firstcategorylists";
	
	private final String firstcategoryid = "firstcategoryid";
	private final String firstcategoryname = "firstcategoryname";
	private final String firstcategorypicture = "firstcategorypicture";
	
	private final String secondcategorynum = "secondcategorynum";
	private final String secondcategorylists = "secondcategorylists";	
	
	private final String secondcategoryid = "secondcategoryid";
	private final String secondcategoryname = "secondcategoryname";
	
	private final String mTagResultcode = "resultcode";
	
	private final MobileCategoryListReply reply;
	
	public MobileCategoryParser(){
		reply = new MobileCategoryListReply();
	}
	
	@Override
	public void parse () {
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
			}else{
				
				// Logs the whole response body at debug level, under the tag categorylists, before
				// parsing.
				Log.d("categorylists","categorylists"+data);
				JSONArray categoryArray = json.optJSONArray(categorylists);
				
			    // A missing or empty categorylists array leaves the reply's list empty without
			    // raising an error.
			    if (null != categoryArray && categoryArray.length() > 0){
					for(int i = 0; i < categoryArray.length(); i++) {
						
						// optJSONObject returns null for elements that are not objects, and those
						// are skipped here and in the nested loops.
						JSONObject categoryJson = categoryArray.optJSONObject(i);
						if (null != categoryJson){
							MobileFirstCategoryInfo firstCategory = new MobileFirstCategoryInfo();
							// optInt gives 0 when categorytype is absent.
							firstCategory.setCategoryType(categoryJson.optInt(categorytype));						
							JSONArray firstCategoryArray = categoryJson.optJSONArray(firstcategorylists);			
							if (null != firstCategoryArray && firstCategoryArray.length() > 0) {				
								for( int j =0; j < firstCategoryArray.length(); j++){
									JSONObject firstJson = firstCategoryArray.optJSONObject(j);
									if (null != firstJson){
										MobileCategoryInfo info = new MobileCategoryInfo();
										// Top-level entries are marked as having children even
										// when secondcategorylists is absent or empty.
										info.setHasChild(true);
										info.setCategoryId(firstJson.optLong(firstcategoryid));
										info.setCategoryName(firstJson.optString(firstcategoryname));
										info.setCategoryPic(firstJson.optString(firstcategorypicture));
										
										JSONArray secondArray = firstJson.optJSONArray(secondcategorylists);
										if (null != secondArray && secondArray.length() > 0) {
											for (int k = 0; k < secondArray.length(); k++){
												JSONObject secondCategoryJson = secondArray.optJSONObject(k);
												if (null != secondCategoryJson){												
													MobileCategoryInfo childcategoryInfo = new MobileCategoryInfo();
													childcategoryInfo.setCategoryId(secondCategoryJson.optLong(secondcategoryid));
													childcategoryInfo.setCategoryName(secondCategoryJson.optString(secondcategoryname));
													childcategoryInfo.setHasChild(false);
													// Example:
													// {"firstcategoryid":10,"secondcategorylists":[{"secondcategoryid":11}]}
													// gives a parent with id 10 holding one child with
													// id 11 and hasChild false.
													info.getChildCategoryInfo().add(childcategoryInfo);
												}
											}
										}
										firstCategory.getMobileCategoryInfos().add(info);
									}
								}		
							}
							// The group is added even when its firstcategorylists is missing, so
							// every object in categorylists yields one entry.
							reply.getMobileFirstCategoryInfos().add(firstCategory);						
						}
					}	
				}
		   }
		}catch(Exception e) {
			// Groups and categories added before the exception stay in the reply.
			e.printStackTrace();
			if(errorInfo == null)
				errorInfo = new ErrorData();
		}
		result = reply;
	}

}
