/*
 * Reads an XML list of app versions with a pull parser and collects one AppInfo per AppVersion
 * element into an AppListReply, which is stored in result even after a failure. A start tag named
 * AppVersion opens a new AppInfo when none is open. Child tags fill its id, version name, version
 * code and size, and the matching end tag appends it to the list. The inherited startElementFlag
 * marks an open item, and endTag stops the loop at the AppVersions or root close, or when AppNum
 * is zero.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.AppListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析版本列表
 */
public class AppVersionListParser extends AppStoreDataParser {
	AppListReply reply = new AppListReply();

	final String listTag = "AppVersions";
	final String nodeTag = "AppVersion";
	final String numberTag = "AppNum";
	final String appIdTag = "Appid";
	/**
	 * Same text as nodeTag. Inside an open item, an AppVersion tag is read as the version name,
	 * and nextText consumes its end tag, so only the outer end tag adds the item.
	 */
	final String appVersionTag = "AppVersion";
	final String appVersionCodeTag = "appVersionCode";
	final String appSizeTag = "AppSize";

	AppInfo appInfo;

	@Override
	public void parse() {
		if (SDKUtil.isEmpty(this.data)) {
			this.result = reply;
		} else {
			Reader reader = null;
			try {
				XmlPullParser parser = Xml.newPullParser();
				reader = new StringReader(this.data);
				parser.setInput(reader);
				int eventType = parser.getEventType();
				while ((eventType != XmlPullParser.END_DOCUMENT) && (!endTag)) {
					temp = "";
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if (!tag.equalsIgnoreCase("root")) {
							if (tag.equalsIgnoreCase("error_code")) {
								temp = parser.nextText();
								temp = temp == null ? "" : temp.trim();
								this.errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
								this.errorInfo.setErrorCode(temp);
							} else if (tag.equalsIgnoreCase("error_name")) {
								temp = parser.nextText();
								temp = temp == null ? "" : temp.trim();
								this.errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
								this.errorInfo.setErrorName(temp);
							} else if (tag.equalsIgnoreCase(numberTag)) {
								// The text is parsed without trimming. Text that is not a plain
								// integer throws and ends the parse in the outer catch, keeping
								// only the items already added.
								temp = parser.nextText();
								if (!SDKUtil.isEmpty(temp)) {
									reply.setTotalCount(Integer.parseInt(temp));
								}
								// A count of zero stops the loop at once, so any AppVersion
								// elements that follow are not read.
								if (reply.getTotalCount() == 0) {
									endTag = true;
								}
							} else if (!startElementFlag && tag.equalsIgnoreCase(nodeTag)) {
								appInfo = new AppInfo();
								startElementFlag = true;
							} else if (startElementFlag) {
								if (tag.equalsIgnoreCase(appIdTag)) {
									temp = parser.nextText();
									if (!SDKUtil.isEmpty(temp)) {
										appInfo.setId(Long.parseLong(temp));
									}
								} else if (tag.equalsIgnoreCase(appVersionTag)) {
									temp = parser.nextText();
									temp = temp == null ? "" : temp.trim();
									appInfo.setVersionName(temp);
								} else if (tag.equalsIgnoreCase(appVersionCodeTag)) {
									temp = parser.nextText();
									if (!SDKUtil.isEmpty(temp)) {
										appInfo.setVersionCode(Integer.parseInt(temp));
									}
								} else if (tag.equalsIgnoreCase(appSizeTag)) {
									temp = parser.nextText();
									if (!SDKUtil.isEmpty(temp)) {
										appInfo.setPackageSize(Long.parseLong(temp));
									}
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String endTagName = parser.getName();
						if (endTagName.equalsIgnoreCase(nodeTag)) {
							// Appends the AppInfo built since the opening tag. A later AppVersion
							// start creates a fresh object, so list entries are not shared.
							reply.getList().add(appInfo);
							startElementFlag = false;
						} else if (endTagName.equalsIgnoreCase(listTag)) {
							endTag = true;
						} else if (endTagName.equalsIgnoreCase("root")) {
							endTag = true;
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DataParser", "error in parse data");
				if (errorInfo == null) {
					errorInfo = new ErrorData();
					errorInfo.setErrorName(String.valueOf(e));
				}
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("DataParser", "error in parse data");
				}
			}
			this.result = reply;
		}
	}
}
