/*
 * Parses a JSON reply into a CommonResultReply: resultCode becomes the status, a top-level
 * errorCode fills errorInfo from errorCode and errorDesc, and otherwise the string is deserialized
 * into a new reply. The error branch and malformed JSON both also set the reply's result code to
 * 1, so the failure is recorded on the reply itself as well as in errorInfo.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.CommonResultReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResultJsonParser extends AppStoreDataParser {

    private static final String K_resultCode = "resultCode";
    private static final String K_errorCode = "errorCode";
    private static final String K_errorDesc = "errorDesc";
    private CommonResultReply reply = new CommonResultReply();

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
            // This checks the parsed object for the key, so only a top-level errorCode selects
            // the error branch.
            if (jsonObject.has(K_errorCode)) {
                int errorCode = jsonObject.optInt(K_errorCode);
                String errorDesc = jsonObject.optString(K_errorDesc);
                errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
                // This branch keeps the reply that holds the status;
                // {"errorCode":7,"errorDesc":"x"} yields status "0", error code "7", error name
                // "x" and result code 1.
                reply.setResultCode(1);
            } else {
                // The deserialized object replaces reply, dropping the status set above unless
                // the JSON holds it.
                reply = JsonParseUtil.getObjectFromJson(data, CommonResultReply.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorInfo = (errorInfo == null) ? new ErrorData() : errorInfo;
            // The reply here is still the object held before the failure, so the result code 1 is
            // set on it.
            reply.setResultCode(1);
        }
        result = reply;
    }

}
