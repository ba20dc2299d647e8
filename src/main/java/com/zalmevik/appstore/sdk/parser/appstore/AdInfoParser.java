/*
 * Turns an XML ad reply into an AdInfoReply with a pull parser. Ads nest three levels: adInfo
 * contains picInfo, which contains hrefInfo. Each of these start tags creates a bean in a field,
 * and the child tags that follow fill the bean that is open. End tags attach inner beans to outer
 * ones: hrefInfo sets the RecommendedInfo on the current picture, picInfo adds the picture to the
 * current ad, and adInfo adds the ad to the reply. Error tags are accepted in two spellings, and
 * result is set to the reply on every path.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.AdInfoReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AdInfo;
import com.zalmevik.appstore.sdk.bean.appstore.entity.PictureInfo;
import com.zalmevik.appstore.sdk.bean.appstore.entity.RecommendedInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class AdInfoParser extends AppStoreDataParser {

	final String adTypeNum = "adTypeNum";
	final String adInfos = "adInfos";
	final String adInfo = "adInfo";
	final String adType  = "adType";
	final String adPicNum = "adPicNum";
	final String picInfos = "picInfos";
	final String picInfo = "picInfo";
	final String pictureName = "pictureName";
	final String pictureUrl  = "pictureUrl";
	final String hrefInfo = "hrefInfo";
	final String objectType = "objectType";
	final String objectId = "objectId";
	final String startParam = "startParam";
	final String objectName = "objectName";
	final String errorCode = "errorCode";
	final String errorDesc = "errorDesc";
	/**
	 * Underscore spellings accepted next to errorCode and errorDesc for the same two error fields.
	 */
	final String error_code = "error_code";
	final String error_name = "error_name";
	/**
	 * Created once per instance, so repeated parse calls keep adding to the same ad list.
	 */
	AdInfoReply reply = new AdInfoReply();
	
	/**
	 * Each holds the open element at its nesting level. They are replaced at the next start tag
	 * and are not cleared on close.
	 */
	AdInfo adInfoBean ;
	PictureInfo pictureInfoBean;
	RecommendedInfo recommendedInfo;
	@Override
	public void parse() {
		if(SDKUtil.isEmpty(data)) {
			result = reply;
			return;
		}
		
	    Reader reader = null;
	    
	    try {
	    	XmlPullParser parser = Xml.newPullParser();
	    	reader = new StringReader(data);
	    	parser.setInput(reader);
	    	
	    	int event = parser.getEventType();
			String name = "";

			// The inherited endTag flag, set by the closing root tag, ends the walk before
			// END_DOCUMENT.
			while (event != XmlPullParser.END_DOCUMENT && !endTag) {
				temp = "";
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					// errorInfo is created lazily, so code and description fill one ErrorData in
					// either order.
					if (name.equalsIgnoreCase(errorCode)||name.equalsIgnoreCase(error_code)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						errorInfo = errorInfo == null ? new ErrorData()
								: errorInfo;
						errorInfo.setErrorCode(temp);
					} else if (name.equalsIgnoreCase(errorDesc)||name.equalsIgnoreCase(error_name)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						errorInfo = errorInfo == null ? new ErrorData()
								: errorInfo;
						errorInfo.setErrorName(temp);
					}else if (name.equalsIgnoreCase(adTypeNum)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						// A non-numeric count is only printed, and adTypeNum keeps its default.
						try {
							reply.setAdTypeNum(Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if (name.equalsIgnoreCase(adInfos)) {
					} else if (name.equalsIgnoreCase(adInfo)) {
						adInfoBean = new AdInfo();
					} else if (name.equalsIgnoreCase(adType)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						try {
							adInfoBean.setAdType(Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase(adPicNum)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						try {
							adInfoBean.setAdPicNum(Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase(picInfos)) {
					} else if (name.equalsIgnoreCase(picInfo)) {
						pictureInfoBean = new PictureInfo();
					} else if (name.equalsIgnoreCase(pictureName)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						// Text is trimmed, and null becomes an empty string, before it is stored.
						pictureInfoBean.setPictureName(temp);
					} else if (name.equalsIgnoreCase(pictureUrl)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						pictureInfoBean.setPictureUrl(temp);
					} else if (name.equalsIgnoreCase(hrefInfo)) {
						recommendedInfo = new RecommendedInfo();
					} else if (name.equalsIgnoreCase(objectType)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						// Parse failures here and for objectId below are caught locally, leaving
						// the field unset while parsing continues.
						try {
							recommendedInfo.setRecommendedType(Integer.parseInt(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase(objectId)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						try {
							recommendedInfo.setId(Long.parseLong(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase(startParam)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
					} else if (name.equalsIgnoreCase(objectName)) {
						temp = parser.nextText();
						// The name is stored as read, without trimming, unlike the other fields.
						recommendedInfo.setName(temp);
					}
					
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("root")) {
						endTag = true;
					} else if (name.equalsIgnoreCase(hrefInfo)) {
						if (pictureInfoBean != null) {
							pictureInfoBean.setRecommendedInfo(recommendedInfo);
						}
					} else if (name.equalsIgnoreCase(picInfo)) {
						// The picture is added only when an ad bean exists, so pictures before the
						// first adInfo are not kept.
						if (adInfoBean != null) {
							adInfoBean.getPictureInfos().add(pictureInfoBean);
						}						
					} else if (name.equalsIgnoreCase(adInfo)) {
						// The current ad is appended as-is; its picture list holds every picInfo
						// that closed since its start tag.
						reply.getAdInfos().add(adInfoBean);
					}
					break;
				}
				// After nextText the parser sits on the element's END_TAG, so this call moves past
				// it to the next event.
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DataParser", "error in parse data");
			// An error already read from the document is kept, and the exception text is used only
			// when none was set.
			if (errorInfo == null) {
				errorInfo = new ErrorData();
				errorInfo.setErrorName(String.valueOf(e));
			}
		} finally {
			// The reader is closed whether or not parsing failed; a close failure is only logged.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("DataParser", "error in parse data");
				}
			}
		}
	    // Assigned after the finally block, so a reply, partly filled if parsing failed, is always
	    // published.
	    result = reply;
	}
}
