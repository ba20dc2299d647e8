/*
 * Turns an XML activity-list reply into an ActivityListReply using an Android pull parser.
 * Top-level tags fill the reply's result code, center URL and history URL, and error tags fill the
 * inherited errorInfo. Each activityInfo start tag creates a fresh AppStoreActivityInfo in a
 * field. The child tags that follow fill that entry, and the matching end tag appends it to the
 * reply's list. The walk stops at the document end or at the closing root tag, and result is
 * assigned the reply on every path, including after an exception.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.ActivityListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppStoreActivityInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ActivityListParser extends AppStoreDataParser
{
	/**
	 * Tag names are compared with equalsIgnoreCase, and several pairs (activityName/objectName,
	 * activityType/objectType, activityPicture/objectPic) feed the same setter.
	 */
	final String resultTag = "resultCode";
	final String activityInfoList = "activityInfoList";
	final String activityInfo = "activityInfo";
	final String activityName = "activityName";
	final String objectName = "objectName";
	final String activityUrl = "activityUrl";
	final String templatePosNum = "templatePosNum";
	final String activityType = "activityType";
	final String objectType = "objectType";
	final String packageName = "packageName";
	final String applicationId = "applicationId";
	final String objectId = "objectId";
	final String startParam = "startParam";
	final String objectDesc = "objectDesc";
	final String activityPicture = "activityPicture";
	final String objectPic = "objectPic";
	final String centerUrl = "centerUrl";
	final String historyUrl = "historyUrl";
	final String errorCode = "errorCode";
	final String errorDesc = "errorDesc";
	
	/**
	 * Holds the entry being built between an activityInfo start tag and its end tag; each new
	 * start tag replaces it.
	 */
	AppStoreActivityInfo appStoreActivityInfo ;	
	/**
	 * Created once per parser instance, so calling parse again on the same instance appends to the
	 * same list.
	 */
	ActivityListReply reply = new ActivityListReply();
	@Override
	public void parse() {
		// Empty input returns the empty reply without creating any ErrorData.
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

			// The inherited endTag flag lets the closing root tag end parsing before END_DOCUMENT
			// is reached.
			while (event != XmlPullParser.END_DOCUMENT && !endTag) {
				temp = "";
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					// errorInfo is created lazily and reused, so errorCode and errorDesc fill one
					// ErrorData whichever comes first.
					if (name.equalsIgnoreCase(errorCode)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						errorInfo = errorInfo == null ? new ErrorData()
								: errorInfo;
						errorInfo.setErrorCode(temp);
					} else if (name.equalsIgnoreCase(errorDesc)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						errorInfo = errorInfo == null ? new ErrorData()
								: errorInfo;
						errorInfo.setErrorName(temp);
					} else if (name.equalsIgnoreCase(resultTag)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						reply.setResult(temp);
					} else if (name.equalsIgnoreCase(centerUrl)) {
						temp = parser.nextText();
						// Empty text is skipped, so an empty tag does not overwrite a value
						// already set.
						if (!TextUtils.isEmpty(temp)) {
							reply.setCenterUrl(temp);
						}
					} else if (name.equalsIgnoreCase(historyUrl)) {
						temp = parser.nextText();
						if (!TextUtils.isEmpty(temp)) {
							reply.setHistoryUrl(temp);
						}
					} else if (name.equalsIgnoreCase(activityInfo)) {
						appStoreActivityInfo  = new AppStoreActivityInfo ();
						
					} else if (name.equalsIgnoreCase(activityName) ||name.equalsIgnoreCase(objectName)) {
						temp = parser.nextText();
						if (!TextUtils.isEmpty(temp)) {
							appStoreActivityInfo.setActivityName(temp);
						}
					} else if (name.equalsIgnoreCase(activityUrl)) {
						temp = parser.nextText();
						if (!TextUtils.isEmpty(temp)) {
							appStoreActivityInfo.setActivityUrl(temp);
						}
					} else if (name.equalsIgnoreCase(templatePosNum)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						if (!TextUtils.isEmpty(temp)) {
						  // A non-numeric value throws NumberFormatException, which has no local
						  // catch, so it reaches the outer catch and stops parsing. Entries
						  // already appended stay in the reply.
						  appStoreActivityInfo.setPositionCode(Integer.parseInt(temp));
						  }
					} else if (name.equalsIgnoreCase(activityType)||name.equalsIgnoreCase(objectType)) {
						temp = parser.nextText();
						temp = temp == null ? "" : temp.trim();
						if (!TextUtils.isEmpty(temp)) {
							appStoreActivityInfo.setActivityType(Integer.parseInt(temp));
						}
					} else if (name.equalsIgnoreCase(packageName)) {
						temp = parser.nextText();
						appStoreActivityInfo.setPackageName(temp);
					} else if (name.equalsIgnoreCase(applicationId)) {
						temp = parser.nextText();
						if (!TextUtils.isEmpty(temp)) {
							// A malformed id is only printed here, and parsing continues with
							// appId unset.
							try {
								appStoreActivityInfo.setAppId(Long.parseLong(temp));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else if (name.equalsIgnoreCase(objectDesc)) {
						temp = parser.nextText();
						appStoreActivityInfo.setActivityDesc(temp);
					} else if (name.equalsIgnoreCase(objectId)) {
						temp = parser.nextText();
						// Empty or non-numeric text throws inside this try, so the activity id
						// keeps its previous value.
						try {
							appStoreActivityInfo.setActivityId(Long.parseLong(temp));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (name.equalsIgnoreCase(startParam)) {
						// The text is parsed as a JSON object. For example,
						// {"appId":5,"pictures":["a","b"]} sets appId to 5 and adds "a" and "b" to
						// the picture list. appId is always overwritten, with 0 when the key is
						// missing. The package name is replaced only when the JSON has a non-empty
						// one.
						temp = parser.nextText();
						try {
							if (!TextUtils.isEmpty(temp)) {
							JSONObject jsonObject = new JSONObject(temp);
							long appId = jsonObject.optLong("appId");
							String packageName = jsonObject.optString("packageName");
							appStoreActivityInfo.setAppId(appId);
							if (!TextUtils.isEmpty(packageName)) {
								appStoreActivityInfo.setPackageName(packageName);
							}
							JSONArray array = jsonObject.optJSONArray("pictures");
							if (array != null) {
								int length = array.length();
								for (int i = 0; i < length; i++) {
									String pic = array.optString(i);
									appStoreActivityInfo.getPics().add(pic);								
								}
							}				
							}
						}  catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if (name.equalsIgnoreCase(activityPicture) || name.equalsIgnoreCase(objectPic)) {
						temp = parser.nextText();
						if (!TextUtils.isEmpty(temp)) {
							appStoreActivityInfo.setActivityPicture(temp);
						}
					}
					
					break;
				// End tags close elements: the root ends the loop and activityInfo commits the
				// current entry.
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("root")) {
						endTag =true;
					} else if (name.equalsIgnoreCase(activityInfo)) {
						reply.getList().add(appStoreActivityInfo);
					}
					break;
				}
				// After nextText the parser sits on that element's END_TAG, so this call moves
				// past it to the next event.
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DataParser", "error in parse data");
			// An error already read from the document is kept. The exception text is recorded only
			// when no error was set.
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
	    // Runs after the finally block, so callers always get the reply, even a partly filled one.
	    result = reply;
	}
}
