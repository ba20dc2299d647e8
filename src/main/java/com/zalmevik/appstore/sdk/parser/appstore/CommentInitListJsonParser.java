/*
 * Turns a JSON reply string into an AppCommentsListReply. It first writes resultCode into the
 * reply's status and creates an ErrorData when that code is non-zero. A top-level errorCode then
 * fills errorInfo with the code and errorDesc; otherwise the whole string is deserialized into a
 * new reply through JsonParseUtil. Malformed JSON leaves an empty ErrorData and the reply as it
 * stood.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.AppCommentsListReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论初始加载解析类
 */
public class CommentInitListJsonParser extends AppStoreDataParser {
    private static final String K_resultCode = "resultCode";
    private static final String K_errorCode = "errorCode";
    private static final String K_errorDesc = "errorDesc";
    private AppCommentsListReply reply = new AppCommentsListReply();

    @Override
    public void parse() {
        if (SDKUtil.isEmpty(data)) {
            result = reply;
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt gives 0 when the key is missing or cannot be read as a number, so an absent
            // resultCode counts as success; {"resultCode":5} sets status "5" and creates an
            // ErrorData.
            int resultcode = jsonObject.optInt(K_resultCode);
            if (resultcode != 0) {
                errorInfo = new ErrorData();
            }
            reply.setStatus(String.valueOf(resultcode));
            // Only a top-level "errorCode" key takes this branch.
            if (jsonObject.has(K_errorCode)) {
                int errorCode = jsonObject.optInt(K_errorCode);
                String errorDesc = jsonObject.optString(K_errorDesc);
                errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                // This replaces reply wholesale, so the status set above only survives if the
                // JSON itself carries it.
                reply = JsonParseUtil.getObjectFromJson(data, AppCommentsListReply.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only makes errorInfo non-null; a syntax error sets no code or name.
            errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
        }
        result = reply;
    }
}
