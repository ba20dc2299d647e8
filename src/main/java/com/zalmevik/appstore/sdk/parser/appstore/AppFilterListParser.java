/*
 * Reads an XML filter list from data with an Android pull parser into an AppFilterListReply that
 * is stored in result on every path. Each filterinfo element opens an AppFilterInfo, and each
 * nested typeInfo opens an AppFilterTypeInfo. Child tags fill whichever object is open, and the
 * matching end tags append the type to its filter and the filter to the reply. error_code and
 * error_name tags fill errorInfo instead.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.AppFilterListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppFilterInfo;
import com.zalmevik.appstore.sdk.bean.appstore.entity.AppFilterTypeInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * @ClassName: AppFilterListParser
 * @Description: 解析
 */
public class AppFilterListParser extends AppStoreDataParser {
	final String resultTag = "resultCode";
	final String filterTypeTag = "filterType";
	final String filterNameTag = "filterName";
	final String typeIdTag = "typeId";
	final String typeNameTag = "typeName";
	final String filterinfoTag = "filterinfo";
	final String typeInfoTag = "typeInfo";

	/**
	 * The filter and type currently being filled. Their child tags must sit inside a filterinfo or
	 * typeInfo element, because these stay null until the first such start tag.
	 */
	AppFilterInfo appFilterInfo;
	AppFilterTypeInfo childAppFilterInfo;
	AppFilterListReply reply = new AppFilterListReply();

	@Override
	public void parse() {
		if (SDKUtil.isEmpty(data)) {
			result = reply;
		} else {
			Reader reader = null;
			try {
				XmlPullParser xmlParser = Xml.newPullParser();
				reader = new StringReader(data);
				xmlParser.setInput(reader);
				int event = xmlParser.getEventType();// 产生第一个事件
				// Reads to the end of the document. Tags that match no branch, such as resultCode,
				// are passed over.
				while (event != XmlPullParser.END_DOCUMENT) {
					// Cleared for every event; each branch that uses it first reads it from
					// nextText.
					temp = "";
					switch (event) {
					case XmlPullParser.START_TAG:
						String nameValue = xmlParser.getName();
						if (nameValue.equalsIgnoreCase("error_code")) {
							temp = xmlParser.nextText();
							temp = temp != null ? temp.trim() : "";
							errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
							errorInfo.setErrorCode(temp);

						} else if (nameValue.equalsIgnoreCase("error_name")) {
							temp = xmlParser.nextText();
							temp = temp != null ? temp.trim() : "";
							errorInfo = errorInfo == null ? new ErrorData() : errorInfo;
							errorInfo.setErrorName(temp);
						} else if (nameValue.equalsIgnoreCase(filterinfoTag)) {
							appFilterInfo = new AppFilterInfo();
						} else if (nameValue.equalsIgnoreCase(filterTypeTag)) {
							temp = xmlParser.nextText();
							temp = temp != null ? temp.trim() : "";
							// A non-numeric type such as "x" is caught here. The field keeps its
							// prior value and parsing continues.
							try {
								appFilterInfo.setFilterType(Integer.parseInt(temp));
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (nameValue.equalsIgnoreCase(filterNameTag)) {
							temp = xmlParser.nextText();
							temp = temp != null ? temp.trim() : "";
							// This call has no local catch, unlike the numeric fields. A
							// filterName outside any filterinfo therefore reaches the outer catch
							// and ends the parse.
							appFilterInfo.setFilterName(temp);

						} else if (nameValue.equalsIgnoreCase(typeInfoTag)) {
							childAppFilterInfo = new AppFilterTypeInfo();
						} else if (nameValue.equalsIgnoreCase(typeIdTag)) {
							temp = xmlParser.nextText();
							temp = temp != null ? temp.trim() : "";
							try {
								// Handled like filterType: bad text is caught locally and the type
								// id keeps its prior value.
								childAppFilterInfo.setTypeId(Integer.parseInt(temp));
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (nameValue.equalsIgnoreCase(typeNameTag)) {
							temp = xmlParser.nextText();
							temp = temp != null ? temp.trim() : "";
							childAppFilterInfo.setTypeName(temp);

						}
						break;
					case XmlPullParser.END_TAG:
						String endName = xmlParser.getName();
						if (endName.equalsIgnoreCase(typeInfoTag)) {
							// Adds the current type to the filter that is still open around it.
							appFilterInfo.getTypeInfoList().add(childAppFilterInfo);
						} else if (endName.equalsIgnoreCase(filterinfoTag)) {
							// E.g.
							// <filterinfo><filterType>2</filterType><typeInfo><typeId>5</typeId></typeInfo></filterinfo>
							// yields one filter of type 2 holding one type with id 5.
							reply.getFilterList().add(appFilterInfo);
						} else if (endName.equalsIgnoreCase("root")) {
							endTag = true;
						}
						break;

					}
					event = xmlParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DataParser", "error in parse data");
				// Keeps any error already read from the body. Otherwise it records a fixed name
				// rather than the exception text.
				if (errorInfo == null) {
					errorInfo = new ErrorData();
					errorInfo.setErrorName("error in parse data");
				}
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("DataParser", "error in parse data");
					}
				}
			}
			// Reached after the finally block, so filters appended before a failure are still
			// returned.
			result = reply;
		}

	}

}
