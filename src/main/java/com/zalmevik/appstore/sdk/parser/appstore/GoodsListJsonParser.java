/*
 * Turns a JSON goods-list reply string into a GoodsListReply. resultCode becomes the status, and a
 * non-zero code creates an ErrorData. A top-level errorCode then fills that error from errorCode
 * and errorDesc; otherwise JsonParseUtil deserializes the whole string into a new reply. Empty
 * input returns the initial empty reply.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.GoodsListReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表解析类
 */
public class GoodsListJsonParser extends AppStoreDataParser {

    private static final String K_resultCode = "resultCode";
    private static final String K_errorCode = "errorCode";
    private static final String K_errorDesc = "errorDesc";
    private GoodsListReply reply = new GoodsListReply();

    @Override
    public void parse() {
        if (SDKUtil.isEmpty(data)) {
            result = reply;
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int resultcode = jsonObject.optInt(K_resultCode);
            if (resultcode != 0) {
                errorInfo = new ErrorData();
            }
            reply.setStatus(String.valueOf(resultcode));
            // This is a key check, so only a top-level "errorCode" key takes this branch.
            if (jsonObject.has(K_errorCode)) {
                // Read with optInt and optString, so {"errorCode":"E1"} is stored as error code
                // "0", and a missing errorDesc gives the name "".
                int errorCode = jsonObject.optInt(K_errorCode);
                String errorDesc = jsonObject.optString(K_errorDesc);
                errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                // The new object replaces reply, so the status above is lost unless the JSON
                // carries one.
                reply = JsonParseUtil.getObjectFromJson(data, GoodsListReply.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A syntax error leaves an empty ErrorData and the reply unchanged.
            errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
        }
        result = reply;
    }

}
