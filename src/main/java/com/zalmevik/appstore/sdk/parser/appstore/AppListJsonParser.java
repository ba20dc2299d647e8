/*
 * Turns a JSON app-list response held in data into an AppListReply stored in result, and records
 * failures in errorInfo. The top-level resultCode becomes the reply status. A top-level errorCode
 * switches to filling errorInfo; otherwise the whole text is mapped onto AppListReply and
 * PositionInfo and the two are joined. Empty input yields the fresh, unfilled reply.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.AppListReply;
import com.zalmevik.appstore.sdk.bean.appstore.entity.PositionInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该解析器针对以JSON文件传过来的app列表<br>
 */
public class AppListJsonParser extends AppStoreDataParser {
    private static final String K_resultCode = "resultCode";
    private static final String K_errorCode = "errorCode";
    private static final String K_errorDesc = "errorDesc";
    private AppListReply reply = new AppListReply();

    @Override
    public void parse() {
        if (SDKUtil.isEmpty(this.data)) {
            this.result = this.reply;
        } else {
            try {
                JSONObject obj = new JSONObject(this.data);
                // optInt gives 0 when resultCode is missing or not a number, so such input counts
                // as success and creates no ErrorData.
                final int resultcode = obj.optInt(K_resultCode);
                if (resultcode != 0) {
                    this.errorInfo = new ErrorData();
                }
                this.reply.setStatus(String.valueOf(resultcode));
                // This checks the parsed object, so only a top-level "errorCode" key takes the
                // error branch.
                if (obj.has(K_errorCode)) {
                    int errorCode = obj.optInt(K_errorCode);
                    String errorDesc = obj.optString(K_errorDesc);
                    if (this.errorInfo == null)
                        this.errorInfo = new ErrorData();
                    this.errorInfo.setErrorCode(String.valueOf(errorCode));
                    this.errorInfo.setErrorName(errorDesc);
                } else {
                    // Both objects are mapped from the same full JSON text. The new AppListReply
                    // replaces the one whose status was set above, so on this path the status is
                    // whatever the mapping yields.
                    PositionInfo positionInfo = JsonParseUtil
                            .getObjectFromJson(data, PositionInfo.class);
                    this.reply = JsonParseUtil.getObjectFromJson(data, AppListReply.class);
                    if (positionInfo != null && reply != null) {
                        this.reply.setPositionInfo(positionInfo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed document keeps any ErrorData already created and only sets its name
                // to the exception message; result still receives the reply.
                if (this.errorInfo == null)
                    this.errorInfo = new ErrorData();
                this.errorInfo.setErrorName(e.getMessage());
            }
            this.result = this.reply;
        }
    }

}
