/*
 * Turns the JSON text in the inherited data field into a PicActivityDetailReply stored in the
 * inherited result field. Status comes from resultCode, and any nonzero value creates errorInfo. A
 * top-level errorCode copies the code and description into errorInfo and keeps the default reply.
 * Otherwise JsonParseUtil deserializes the full text into a fresh reply.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.datamodel.PicActivityDetailReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片相关活动详情接口解析
 *
 */
public class PicActivityDetailJsonParser extends AppStoreDataParser {

    /**
     * Default reply; it is returned for empty input and, with only the status set, on the error
     * path.
     */
    private PicActivityDetailReply reply = new PicActivityDetailReply();

    private static final String K_resultCode = "resultCode";
    private static final String K_errorCode = "errorCode";
    private static final String K_errorDesc = "errorDesc";

    @Override
    public void parse() {
        if (SDKUtil.isEmpty(data)) {
            result = reply;
            return;
        }
        try {
            // A JSONException here leaves reply without a status, and the code after the catch
            // still returns it as the result.
            JSONObject obj = new JSONObject(data);
            int resultcode = obj.optInt(K_resultCode);
            // optInt gives 0 for an absent or non-numeric resultCode, so only a real nonzero code
            // creates the empty ErrorData here.
            if (0 != resultcode)
                errorInfo = new ErrorData();

            reply.setStatus(String.valueOf(resultcode));
            // The key check means only a top-level errorCode routes here, skipping
            // deserialization.
            if (obj.has(K_errorCode)) {
                int errorCode = obj.optInt(K_errorCode);
                String errorDesc = obj.optString(K_errorDesc);
                if (null == errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                // The fresh object drops the status set above, because reply is reassigned rather
                // than filled.
                reply = JsonParseUtil.getObjectFromJson(data, PicActivityDetailReply.class);
            }
        } catch (JSONException e) {
            // errorInfo is created if needed but gets no code or name from the exception.
            e.printStackTrace();
            if (null == errorInfo)
                errorInfo = new ErrorData();
        }
        result = reply;
    }

}
