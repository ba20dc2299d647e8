/*
 * Reads an XML reply into a CommonResultReply with a pull parser and keeps two strings. result
 * comes from the result, resultCode, AppNum or AppScore tags, and opResult comes from the
 * allowExchange, scoreToast, filterresult or score tags. Each setter overwrites the last value, so
 * when several tags of one group appear, the last one wins. Error tags fill a lazily made
 * ErrorData, and parsing stops at the root end tag or at the first exception.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.CommonResultReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获得该同步操作的结果
 */
public class CommonResultParser extends AppStoreDataParser {

    final String resultTag = "result";
    final String resultCode = "resultCode";
    final String filterResultTag = "filterresult";
    final String appNumTag = "AppNum";
    final String appScoreTag = "AppScore";
    final String allowExchange = "allowExchange";
    final String scoreToast = "scoreToast";
    final String scoreTAG = "score";


    /**
     * One reply per parser instance; parse never resets it.
     */
    CommonResultReply reply = new CommonResultReply();

    @Override
    public void parse() {
        if (SDKUtil.isEmpty(data)) {
            result = reply;
            return;
        }
        Reader sr = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            sr = new StringReader(data);
            parser.setInput(sr);
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT && !endTag) {
                temp = "";
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // Tags are compared ignoring case; unlisted tags are passed over without
                        // reading their text, and their children are still visited as separate
                        // events.
                        if (tag.equalsIgnoreCase("error_code")) {
                            temp = parser.nextText();
                            temp = (temp == null) ? "" : temp.trim();
                            errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
                            errorInfo.setErrorCode(temp);
                        } else if (tag.equalsIgnoreCase("error_name")) {
                            temp = parser.nextText();
                            temp = (temp == null) ? "" : temp.trim();
                            errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
                            errorInfo.setErrorName(temp);
                        } else if (tag.equalsIgnoreCase(resultTag)
                                 || tag.equalsIgnoreCase(resultCode)
                                || tag.equalsIgnoreCase(appNumTag) 
                                || tag.equalsIgnoreCase(appScoreTag))
                        {
                            // Four tags feed one field: <resultCode> 0 </resultCode> followed by
                            // <AppNum>12</AppNum> leaves result as "12", since the trimmed text of
                            // the later tag replaces "0".
                            temp = parser.nextText();
                            temp = temp == null ? "" : temp.trim(); 
                            reply.setResult(temp);
                        } else if (tag.equalsIgnoreCase(allowExchange)
                                || tag.equalsIgnoreCase(scoreToast)
                                || tag.equalsIgnoreCase(filterResultTag) || tag.equalsIgnoreCase(scoreTAG)) {
                            // The same last-one-wins rule applies to opResult across its four
                            // tags.
                            temp = parser.nextText();
                            temp = temp == null ? "" : temp.trim(); 
                            reply.setOpResult(temp);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        // End tags of the text elements were already consumed by nextText, so only
                        // container end tags arrive here, and only root ends the loop.
                        if (tag.equalsIgnoreCase("root")) {
                            endTag = true;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DataParser", "error in parse data");
            // A server-sent error is kept; otherwise the exception text becomes the error name.
            if (errorInfo == null) {
                errorInfo = new ErrorData();
                errorInfo.setErrorName(String.valueOf(e));
            }
        } finally {
            // The reader is closed on every path, and a failure to close is only logged.
            if (sr != null) {
                try {
                    sr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("DataParser", "error in parse data");
                }
            }
        }
        // The reply is returned even after an error, holding any values read before it.
        result = reply;
    }
}
