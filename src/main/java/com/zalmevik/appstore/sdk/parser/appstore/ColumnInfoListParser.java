/*
 * Turns an XML reply string into a ColumnInfoListReply, a list of columns that each hold their
 * recommended objects, by walking the document with an Android pull parser. A columnInfo start tag
 * opens a ColumnInfo and an objectInfo start tag opens a RecommendedInfo. Field tags fill
 * whichever object is open, and end tags append each finished RecommendedInfo to its column and
 * each column to the reply. The open ColumnInfo, the open RecommendedInfo and startElementFlag
 * carry state between events, so field tags only count while a columnInfo element is open. Server
 * error tags and parse exceptions are both recorded in errorInfo, and result is set to the reply
 * on every path.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.appstore.sdk.bean.appstore.ColumnInfoListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.ColumnInfo;
import com.zalmevik.appstore.sdk.bean.appstore.entity.RecommendedInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 栏目信息数据解析器。
 */
public class ColumnInfoListParser extends AppStoreDataParser {

    /* columns */
    private final String TagColumns = "columns";
    /**
     * Every tag below is matched with equalsIgnoreCase, so the XML may use any casing of these
     * names.
     */
    private final String TagColumnInfo = "columnInfo";
    private final String TagColumnCode = "columnCode";
    private final String TagColumnName = "columnName";
    private final String TagDisplayOrder = "displayOrder";
    private final String TagObjectNum = "objectNum";
    /* recommended objects */
    private final String TagObjects = "objects";
    private final String TagObjectInfo = "objectInfo";
    private final String TagObjectType = "objectType";
    private final String TagObjectId = "objectId";
    private final String TagObjectName = "objectName";
    private final String TagObjectPic = "objectPic";
    private final String TagNewFlag = "newFlag";
    private final String TagPackageName = "packageName";
    private final String TagAppVersionCode = "appVersionCode";
    private final String TagAppVersionName = "appVersionName";
    private final String TagAppGrade = "appGrade";
    private final String TagStartParam = "startParam";
    private final String TagPictureWidth = "pictureWidth";
    private final String TagSecondName = "secondName";
    /**
     * Written with a capital C, but because matching ignores case, a controlMode tag in the XML
     * matches as well.
     */
    private final String TagControlMode = "ControlMode";

    /**
     * Created once per parser instance and never reset by parse, so every column found is appended
     * to this same list.
     */
    private ColumnInfoListReply reply;
    /**
     * The column being filled; it is replaced at each columnInfo start tag and appended to the
     * reply at its end tag.
     */
    private ColumnInfo columnInfo;
    /**
     * The recommended object being filled; it is created at each objectInfo start tag and appended
     * to the open column at its end tag.
     */
    private RecommendedInfo recommendedInfo;

    public ColumnInfoListParser() {
        reply = new ColumnInfoListReply();
    }

    /**
     * 从数据源中逐项获取返回信息。
     */
    @Override
    public void parse() {
        // Empty input still yields a result: the empty reply, with errorInfo left as it was.
        if (SDKUtil.isEmpty(data)) {
            result = reply;
            return;
        }
        Reader sr = null;
        try {
            // The pull parser is driven by hand: each loop pass handles the current event and then
            // advances with next().
            XmlPullParser parser = Xml.newPullParser();
            sr = new StringReader(data);
            parser.setInput(sr);
            int event = parser.getEventType();

            // The loop also stops once endTag is set by the closing columns or root tag, so
            // nothing after those tags is read.
            while (event != XmlPullParser.END_DOCUMENT && !endTag) {
                // Reset on each pass so a value read for one tag never carries over to the next.
                temp = "";
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // 启动文档读取循环。
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("root")) {
                            // 根节点：不做处理
                        } else if (tag.equalsIgnoreCase("error_code")) {
                            // nextText reads the element's text and leaves the parser on that
                            // element's end tag, so the next() at the bottom moves past it and the
                            // END_TAG case never sees it.
                            temp = parser.nextText();
                            temp = (temp == null) ? "" : temp.trim();
                            // The ErrorData is created lazily so that error_code and error_name,
                            // in either order, fill the same object.
                            errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
                            errorInfo.setErrorCode(temp);
                        } else if (tag.equalsIgnoreCase("error_name")) {
                            temp = parser.nextText();
                            temp = (temp == null) ? "" : temp.trim();
                            errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
                            errorInfo.setErrorName(temp);
                        } else {
                            // The empty branch for columns keeps that container tag from doing
                            // anything; only columnInfo changes state in this chain.
                            if (tag.equalsIgnoreCase(TagColumns)) // 栏目集合
                            // ：不做处理
                            {
                            } else if (tag.equalsIgnoreCase(TagColumnInfo)) // 栏目信息
                            {
                                // 设置节点启动标记
                                columnInfo = new ColumnInfo();
                                // Set before the check below, so the columnInfo start tag itself
                                // enters the field chain, matches none of its tags and falls
                                // through.
                                startElementFlag = true;
                            }
                        }

                        // 如果节点已经启动，则处理具体内容
                        if (startElementFlag) {
                            // Column and object fields are read only inside a columnInfo element;
                            // the same tags outside one are skipped.
                            if (tag.equalsIgnoreCase(TagColumnCode)) // 栏目编号
                            {
                                temp = parser.nextText();
                                temp = (temp == null) ? "" : temp.trim();
                                columnInfo.setColumnCode(temp);
                            } else if (tag.equalsIgnoreCase(TagColumnName)) // 栏目名称
                            {
                                temp = parser.nextText();
                                temp = (temp == null) ? "" : temp.trim();
                                columnInfo.setColumnName(temp);
                            } else if (tag.equalsIgnoreCase(TagDisplayOrder)) // 栏目位置
                            {
                                // This text is not trimmed, so a value such as " 3" makes parseInt
                                // throw, and the outer handler then ends the parse with only the
                                // columns appended so far. For example, "3" gives display order 3.
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    columnInfo.setDisplayOrder(Integer.parseInt(temp));
                                }
                            } else if (tag.equalsIgnoreCase(TagObjectNum)) // 推荐对象数
                            {
                                // Stored as the column's total count; as with displayOrder, text
                                // parseInt rejects ends the whole parse through the outer handler.
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    columnInfo.setTotalNum(Integer.parseInt(temp));
                                }
                            } else if (tag.equalsIgnoreCase(TagObjects)) // 推荐对象集合
                            {
                                // 不做处理
                            } else if (tag.equalsIgnoreCase(TagObjectInfo)) // 推荐对象信息
                            {
                                // The field tags below write into this instance, so objectInfo
                                // must open before them; each objectInfo gets a fresh object, so
                                // no two entries share fields.
                                this.recommendedInfo = new RecommendedInfo();
                            } else if (tag.equalsIgnoreCase(TagObjectType)) // 对象类型
                            {
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    // Object type, id and corner type are parsed without a local
                                    // catch, so a bad number here also ends the parse through the
                                    // outer handler.
                                    recommendedInfo.setRecommendedType(Integer.parseInt(temp));
                                }
                            } else if (tag.equalsIgnoreCase(TagObjectId)) // 对象编号
                            {
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    // Parsed as a long; for example, "42" gives id 42L.
                                    recommendedInfo.setId(Long.parseLong(temp));
                                }
                            } else if (tag.equalsIgnoreCase(TagObjectName)) // 对象名称
                            {
                                temp = parser.nextText();
                                // Name, picture, package and version name are stored exactly as
                                // read, untrimmed and even when empty.
                                recommendedInfo.setName(temp);
                            } else if (tag.equalsIgnoreCase(TagObjectPic)) // 对象图片
                            {
                                temp = parser.nextText();
                                recommendedInfo.setPictureUrl(temp);
                            } else if (tag.equalsIgnoreCase(TagNewFlag)) // 角标类型
                            {
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    recommendedInfo.setCornerType(Integer.parseInt(temp));
                                }
                            } else if (tag.equalsIgnoreCase(TagPackageName)) // apk对象包名
                            {
                                temp = parser.nextText();
                                recommendedInfo.setPackageName(temp);
                            } else if (tag.equalsIgnoreCase(TagAppVersionCode)) // apk对象包版本号
                            {
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    // Unlike the fields above, a bad version code is caught here:
                                    // the field is simply not set and parsing goes on.
                                    try {
                                        recommendedInfo.setVersionCode(Integer.parseInt(temp));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (tag.equalsIgnoreCase(TagAppVersionName)) // apk对象包版本名
                            {
                                temp = parser.nextText();
                                recommendedInfo.setVersionName(temp);
                            } else if (tag.equalsIgnoreCase(TagAppGrade)) // 应用级别
                            {
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    // Grade, picture width and play mode use the same local catch,
                                    // so a bad value leaves that field unset without stopping the
                                    // parse.
                                    try {
                                        recommendedInfo.setGrade(Integer.parseInt(temp));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (tag.equalsIgnoreCase(TagStartParam)) // 启动参数
                            {
                                // The start parameter is read only to consume its text; nothing is
                                // stored.
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    // 暂不处理
                                }
                            } else if (tag.equalsIgnoreCase(TagPictureWidth)) // 推荐图片宽度
                            {
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    /**
                                     * 图片宽度
                                     */
                                    try {
                                        recommendedInfo.setPictureWidth(Integer.parseInt(temp));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (tag.equalsIgnoreCase(TagSecondName)) // 二级类型名称
                            {
                                temp = parser.nextText();
                                // Only a non-empty second name is stored, unlike the name and
                                // picture fields.
                                if (!SDKUtil.isEmpty(temp)) {
                                    /**
                                     * 二级类型名称
                                     */
                                    recommendedInfo.setSecondName(temp);
                                }
                            } else if (tag.equalsIgnoreCase(TagControlMode)) { // 播放方式
                                temp = parser.nextText();
                                if (!SDKUtil.isEmpty(temp)) {
                                    try {
                                        /**
                                         * 播放方式
                                         */
                                        recommendedInfo.setPlayMode(Integer.parseInt(temp));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                        break;

                    // Only container tags (columnInfo, objectInfo, objects, columns, root) reach
                    // this case, because nextText already consumed the end tags of the text
                    // fields.
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        // A column joins the reply only when its end tag is seen, after all its
                        // objects have been appended to it.
                        if (tag.equalsIgnoreCase(TagColumnInfo)) // 栏目信息
                        {
                            /**
                             * 添加栏目信息 至栏目列表中
                             */
                            reply.getColumnInfoList().add(columnInfo);
                            // 重置结点启动标记
                            startElementFlag = false;

                        } else if (tag.equalsIgnoreCase(TagObjectInfo)) // 推荐对象信息
                        {
                            /**
                             * 添加推荐对象至所属栏目中
                             */
                            columnInfo.getRecommendedInfos().add(recommendedInfo);
                        } else if (tag.equalsIgnoreCase(TagColumns)) {
                            // 栏目集合结束
                            endTag = true;
                        } else if (tag.equalsIgnoreCase("root")) {
                            // The root end tag stops the loop in the same way as the columns end
                            // tag.
                            endTag = true;
                        }
                        break;

                }
                // A malformed document makes this call throw, which lands in the catch below.
                event = parser.next();
            }
        } catch (Exception e) {
            // Any exception, including a NumberFormatException from the unguarded parseInt calls,
            // ends the loop here; the reply keeps whatever columns were appended before it.
            e.printStackTrace();
            Log.e("DataParser", "error in parse data");
            // A server-sent error is kept as it is; only when there is none is a new ErrorData
            // made, named after the exception text.
            if (errorInfo == null) {
                errorInfo = new ErrorData();
                errorInfo.setErrorName(String.valueOf(e));
            }
        } finally {
            // The reader is closed whether or not parsing failed; a failure to close is only
            // logged.
            if (sr != null) {
                try {
                    sr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("DataParser", "error in parse data");
                }
            }
        }
        // result is always the reply. Server-sent error tags set errorInfo, and a parse
        // exception sets it too when the server sent none.
        result = reply;

    }
}
