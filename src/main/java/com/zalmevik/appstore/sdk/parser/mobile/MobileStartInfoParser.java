/*
 * Parses the start-page reply into a MobileStartInfoReply: background picture URL and size, an
 * optional GIF picture, positioned groups of apps and a jump target. It also decides startType.
 * That value starts at 99 and becomes 98 when applists is a nonempty array. It is then overridden
 * by the hrefinfo objecttype when that is 0, 1, 4 or 11. The resultcode, errorcode and exceptions
 * set errorInfo, and an errorcode key skips every field below.
 */
package com.zalmevik.appstore.sdk.parser.mobile;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.MobileStartInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileStartInfo;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileStartInfoParser extends AppStoreDataParser {

	private final String mTagErrorCode = "errorcode";
	private final String mTagErrorDesc = "errordesc";
	private final String totalnum = "totalnum";
	private final String bootpageid = "bootpageid";
	private final String lastupdatedtime = "lastupdatedtime";
	private final String background = "background";
	private final String bigwidth = "bigwidth";
	private final String bigheight = "bigheight";
	private final String applists = "applists";
	private final String xposition = "xposition";
	private final String yposition = "yposition";
	private final String index_apps = "index_apps";
	private final String index = "index";
	private final String hrefinfo = "hrefinfo";
	private final String objecttype = "objecttype";
	private final String objectid = "objectid";
	private final String objecturl = "objecturl"; // 跳转的url
	private final String objectname = "objectname"; // 要显示的objectname -- 【推广物料】
	private final String mTagResultcode = "resultcode";
	private final String mGifPictureUrl = "gifpictureurl";
	private final String mGifPictureWidth = "gifpicturewidth";
	private final String mGifPictureHeight = "gifpictureheight";
	private final MobileStartInfoReply reply = new MobileStartInfoReply();

	@Override
	public void parse() {
		// 检测返回数据有效性
		if (SDKUtil.isEmpty(data)) {
			result = reply;
			errorInfo = new ErrorData();
			return;
		}

		try {
			JSONObject jo = new JSONObject(data);
			/**
			 * 获取顶级对象结果状态
			 */
			int status = jo.optInt(mTagResultcode);
			/**
			 * 获取全局错误并构建errorInfo
			 */
			if (status != 0) {
				errorInfo = new ErrorData();
			}
			reply.setStatus(String.valueOf(status));
			if (jo.has(mTagErrorCode)) {
				int errorCode = jo.optInt(mTagErrorCode);
				String errorDesc = jo.optString(mTagErrorDesc);
				if (errorInfo == null) {
					errorInfo = new ErrorData();
				}
				errorInfo.setErrorCode(String.valueOf(errorCode));
				errorInfo.setErrorName(errorDesc);
			} else {
				reply.setPicBackGroundUrl(jo.optString(background));
				reply.setBootPageId(jo.optLong(bootpageid));
				reply.setLastUpdatedUime(jo.optLong(lastupdatedtime));
				reply.setPicWidth(jo.optInt(bigwidth));
				reply.setPicHeight(jo.optInt(bigheight));

				// 兼容gif
				reply.setGifPictureUrl(jo.optString(mGifPictureUrl));
				reply.setGifPictureWidth(jo.optInt(mGifPictureWidth));
				reply.setGifPictureHeight(jo.optInt(mGifPictureHeight));

				// 默认不弹出起始页提示
				reply.setStartType(99);

				JSONArray array = jo.optJSONArray(applists);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo_appinfo = array.optJSONObject(i);
						if (jo_appinfo != null) {
							MobileStartInfo startInfo = new MobileStartInfo();
							startInfo.setxPosition(jo_appinfo
									.optInt(xposition));
							startInfo.setyPosition(jo_appinfo
									.optInt(yposition));
							startInfo.setIndex(jo_appinfo.optInt(index));
							JSONArray array1 = jo_appinfo
									.optJSONArray(index_apps);
							// Each group's apps are converted by MobileParseUtil.getMobileAppInfo.
							// A group without index_apps is still added, holding only its position
							// and index.
							if (array1 != null && array1.length() > 0) {
								for (int j = 0; j < array1.length(); j++) {
									JSONObject jo_appinfo1 = array1
											.optJSONObject(j);
									if (jo_appinfo1 != null) {
										startInfo.getMobileInfos().add(MobileParseUtil
												.getMobileAppInfo(jo_appinfo1));
									}
								}
							}
							reply.getStartInfos().add(startInfo);
						}
					}
					// 消息模式为闪图
					reply.setStartType(98);
				}
				JSONObject jo1 = jo.optJSONObject(hrefinfo);
				if (jo1 != null) {
					reply.setObjectId(jo1.optLong(objectid));
					// For example, two app groups with objecttype 1 give startType 1, while
					// objecttype 7 matches no branch and leaves 98 (or 99 without applists). A
					// hrefinfo lacking objecttype reads as 0 and so sets startType 0.
					int type = jo1.optInt(objecttype);
					if (type == 0)
					{
						reply.setStartType(0);
					} else if (type == 1) // 应用
					{
						reply.setStartType(1);
					} else if (type == 4 || type == 11) // 其它
					{
						// Only types 4 and 11 carry a URL and a display name; for types 0 and 1
						// just the objectid is kept.
						reply.setStartType(type);
						reply.setUrl(jo1.optString(objecturl));
						reply.setObjectname(jo1.optString(objectname));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (errorInfo == null) {
				errorInfo = new ErrorData();
			}
		}
		// 构造返回对象
		result = reply;
	}

}
