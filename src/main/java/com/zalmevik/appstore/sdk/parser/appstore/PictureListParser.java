/*
 * Reads a picture list from the XML text in the inherited data field with an Android pull parser,
 * filling a PictureListReply with the total count and one PictureInfo per picInfo element. One
 * loop walks the events. A start tag either records error_code or error_name, sets the count,
 * opens a new PictureInfo, or fills a name or URL into the open entry. A matching end tag adds the
 * entry to the list. The inherited flags endTag and startElementFlag stop the loop and gate child
 * reads, and any exception ends parsing with the items collected so far.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.PictureListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.PictureInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 图片列表XML解析
 *
 */
public class PictureListParser extends AppStoreDataParser {
    /**
     * Entry currently being filled; it is created at each picInfo start tag and added to the list
     * at its end tag.
     */
    PictureInfo pictureInfo;

    /**
     * Tag names are compared case-insensitively against these constants.
     */
    final String listTag = "picInfos";
    final String nodeTag = "picInfo";
    final String numberTag = "picNum";
    final String pictureURLTag = "pictureUrl";
    final String pictureNameTag ="pictureName";

    /**
     * Receives the count and the entries; it is returned even when parsing stops early.
     */
    PictureListReply reply = new PictureListReply();

    @Override
    public void parse() {
        if (SDKUtil.isEmpty(data)) {
            result = reply;
            return;
        }
        // Kept outside the try so that the finally block can close it.
        Reader input = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            input = new StringReader(data);
            parser.setInput(input);

            int event = parser.getEventType();
            // The loop stops at the end of the document or as soon as endTag is set by a zero
            // count, a closing picInfos tag or a closing root tag.
            while ((event != XmlPullParser.END_DOCUMENT) && !endTag) {
                // temp is cleared each pass, so a value read for one tag never leaks into the
                // next.
                temp = "";
                String name = "";
                switch (event) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // The root and picInfos start tags carry no data of their own and just
                        // break.
                        if (name.equalsIgnoreCase("root")) {
                            break;
                        }
                        // nextText leaves the parser on this element's END_TAG, and the
                        // parser.next() call at the bottom moves past it, so the END_TAG case
                        // never sees error_code, error_name, picNum, pictureName or pictureUrl.
                        if (name.equalsIgnoreCase("error_code")) {
                            temp = parser.nextText();
                            temp = (temp == null) ? "" : temp.trim();
                            errorInfo = (errorInfo == null) ? new ErrorData(): errorInfo;
                            errorInfo.setErrorCode(temp);
                            break;
                        }
                        if (name.equalsIgnoreCase("error_name")) {
                            temp = parser.nextText();
                            temp = (temp == null) ? "" : temp.trim();
                            errorInfo = (errorInfo == null) ? new ErrorData(): errorInfo;
                            errorInfo.setErrorName(temp);
                            break;
                        }

                        if (name.equalsIgnoreCase(numberTag)){
                            temp = parser.nextText();
                            temp = (temp == null) ? "" : temp.trim();
                            if(!SDKUtil.isEmpty(temp)){
                                // A non-numeric count throws, and the catch below ends
                                // parsing with whatever was already collected.
                                reply.setTotalCount(Integer.parseInt(temp));
                            }
                            // A count of 0 sets endTag, so the loop stops before any picInfo is
                            // read. For example, <picNum>0</picNum> returns an empty list.
                            if (reply.getTotalCount() == 0) {
                                endTag = true;
                            }
                            break;
                        }

                        if(name.equalsIgnoreCase(listTag)) {
                            break;
                        }

                        // Setting startElementFlag opens the entry; the name and URL tags are
                        // honoured only while it is set, so pictureInfo is never null when they
                        // are written.
                        if(name.equalsIgnoreCase(nodeTag)) {
                            pictureInfo = new PictureInfo();
                            startElementFlag = true;
                            break;
                        }

                        if (startElementFlag) {
                            if(name.equalsIgnoreCase(pictureNameTag)) {
                                temp = parser.nextText();
                                temp = (temp == null) ? "" : temp.trim();
                                pictureInfo.setPictureName(temp);
                                break;
                            }

                            if(name.equalsIgnoreCase(pictureURLTag)) {
                                temp = parser.nextText();
                                temp = (temp == null) ? "" : temp.trim();
                                pictureInfo.setPictureUrl(temp);
                                break;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // For example,
                        // <picInfo><pictureName>a</pictureName><pictureUrl>u</pictureUrl></picInfo>
                        // adds one entry with name "a" and URL "u", then clears the flag so that
                        // stray name tags outside an entry are ignored.
                        if (name.equalsIgnoreCase(nodeTag)) {
                            reply.getList().add(pictureInfo);
                            startElementFlag = false;
                            break;
                        }
                        // The closing picInfos or root tag ends the loop, so any content after it
                        // is not read.
                        if (name.equalsIgnoreCase(listTag)) {
                            endTag = true;
                            break;
                        }

                        if (name.equalsIgnoreCase("root")) {
                            endTag = true;
                            break;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DataParser", "error in parse data");
            // The exception text becomes errorName only when no error was recorded; otherwise the
            // server's error_code and error_name are kept.
            if (errorInfo == null) {
                errorInfo = new ErrorData();
                errorInfo.setErrorName(String.valueOf(e));
            }
        } finally {
            // The reader is closed on both the success and the failure path; a close failure is
            // only logged.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("DataParser", "error in parse data");
                }
            }
        }
        // Partial results stand: entries added before an exception remain in the reply.
        result = reply;
    }

}
