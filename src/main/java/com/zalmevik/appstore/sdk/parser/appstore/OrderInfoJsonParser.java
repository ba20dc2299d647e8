/*
 * Turns the JSON text in the inherited data field into an OrderInfoReply stored in the inherited
 * result field, with any error fields copied into the inherited errorInfo. Unlike a key check, the
 * error test here is a substring search over the raw text, and a JSON parse failure is only
 * printed.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.OrderInfoReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoJsonParser extends AppStoreDataParser {

    /**
     * Default reply, returned for empty data or when the JSON cannot be parsed.
     */
    private OrderInfoReply replay = new OrderInfoReply();

    private static final String K_resultCode = "resultCode";
    private static final String K_errorCode = "errorCode";
    private static final String K_errorDesc = "errorDesc";


    @Override
    public void parse() {
        if (SDKUtil.isEmpty(data)) {
            result = replay;
            return;
        }
        try {
            JSONObject obj = new JSONObject(data);
            int resultcode = obj.optInt(K_resultCode);
            if (0 != resultcode)
                errorInfo = new ErrorData();

            replay.setStatus(String.valueOf(resultcode));
            // Substring test on the raw text, so "errorCode" appearing anywhere, whether as a
            // nested key or inside a value, selects this branch. The code and description are
            // still read only from the top level, where an absent code reads as 0 and an absent
            // description as an empty string.
            if (data.contains(K_errorCode)) {
                int errorCode = obj.optInt(K_errorCode);
                String errorDesc = obj.optString(K_errorDesc);
                if (null == errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                replay = JsonParseUtil.getObjectFromJson(data, OrderInfoReply.class);
            }
        } catch (JSONException e) {
            // Here errorInfo is not created, so it stays null unless a nonzero resultCode already
            // set it.
            e.printStackTrace();
        }
        result = replay;
    }

}
