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
public class CommentInitListParser extends AppStoreDataParser {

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
            // optInt gives 0 when resultCode is absent, and only a non-zero code starts an
            // ErrorData.
            int resultcode = jsonObject.optInt(K_resultCode);
            if (resultcode != 0) {
                errorInfo = new ErrorData();
            }
            reply.setStatus(String.valueOf(resultcode));
            // This is a key lookup on the parsed object, so the key name appearing inside a
            // string value does not count.
            if (jsonObject.has(K_errorCode)) {
                int errorCode = jsonObject.optInt(K_errorCode);
                String errorDesc = jsonObject.optString(K_errorDesc);
                errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                // A new object replaces reply here, so the status set earlier is dropped unless
                // the deserialized JSON supplies it.
                reply = JsonParseUtil.getObjectFromJson(data, AppCommentsListReply.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
        }
        result = reply;
    }

}
