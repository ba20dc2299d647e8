/*
 * Reads an XML settings response with a pull parser and fills an AppStoreSettingsReply, which is
 * stored in result whether or not parsing fails. Each recognised start tag under root has its text
 * read and trimmed. error_code and error_name go into a shared ErrorData. The other tags set the
 * comment, PC assist and TV assist flags, a contact string and a boot page time. The loop stops at
 * the end of the document or at the closing root tag, using the inherited endTag and temp fields.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreSettingsReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class AppStoreSettingsParser extends AppStoreDataParser {
	AppStoreSettingsReply reply = new AppStoreSettingsReply();
	final String commentFlag = "commentflag";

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
				// nextText leaves the parser on the element's END_TAG and the next call steps past
				// it, so only end tags that were not consumed, such as root's, reach the END_TAG
				// case.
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
							} else if (tag.equalsIgnoreCase(commentFlag)) {
								temp = parser.nextText();
								temp = temp == null ? "" : temp.trim();
								if (!TextUtils.isEmpty(temp)) {
									// Only the exact text 1 calls the setter; 0, true or any other
									// value leaves the reply unchanged, and the same holds for the
									// assist flags below.
									if ("1".equals(temp))
										reply.setCanComment(true);
								}
							} else if (tag.equalsIgnoreCase("pcassistflag")) {
								temp = parser.nextText();
								temp = temp == null ? "" : temp.trim();
								if (!TextUtils.isEmpty(temp)) {
									if ("1".equals(temp))
										reply.setPCAssist(true);
								}
							} else if (tag.equalsIgnoreCase("tvassistflag")) {
								temp = parser.nextText();
								temp = temp == null ? "" : temp.trim();
								if (!TextUtils.isEmpty(temp)) {
									if ("1".equals(temp))
										reply.setTVAssist(true);
								}
							} else if (tag.equalsIgnoreCase("contact")) {
								temp = parser.nextText();
								temp = temp == null ? "" : temp.trim();
								if (!TextUtils.isEmpty(temp)) {
									reply.setContact(temp);
								}
							} else if (tag.equalsIgnoreCase("bootpagetime")) {
								temp = parser.nextText();
								temp = temp == null ? "" : temp.trim();
								if (!TextUtils.isEmpty(temp)) {
									// A non-numeric time is caught here, so it skips only this
									// value instead of ending the whole parse; for example, 3s is
									// ignored while later tags are still read.
									try {
										reply.setBootPageTime(Long.parseLong(temp));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String endTagName = parser.getName();
						if (endTagName.equalsIgnoreCase("root")) {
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
				// An ErrorData already filled from error_code or error_name keeps its name; the
				// exception text becomes the error name only when none exists yet.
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
