/*
 * Turns the JSON text in the inherited data field into a VideoActivityResultReply stored in the
 * inherited result field. resultCode sets the status and, when nonzero, creates errorInfo. A
 * top-level errorCode copies the code and description into errorInfo; otherwise JsonParseUtil
 * deserializes the whole text. A JSON parse failure stores the exception message as the error
 * name.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.VideoActivityResultReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivityResultJsonParser extends AppStoreDataParser {

    /**
     * Default reply, returned for empty input and kept with only its status on the error path.
     */
    private VideoActivityResultReply reply = new VideoActivityResultReply();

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
            JSONObject obj = new JSONObject(data);
            int resultcode = obj.optInt(K_resultCode);
            if (0 != resultcode)
                errorInfo = new ErrorData();

            reply.setStatus(String.valueOf(resultcode));
            // Only a top-level errorCode key counts; for example, {"errorCode":7,"errorDesc":"d"}
            // gives errorCode "7" and errorName "d".
            if (obj.has(K_errorCode)) {
                int errorCode = obj.optInt(K_errorCode);
                String errorDesc = obj.optString(K_errorDesc);
                if (null == errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                // The new object replaces reply, so the status set above does not survive this
                // path.
                reply = JsonParseUtil.getObjectFromJson(data, VideoActivityResultReply.class);
            }
        } catch (JSONException e) {
            // Reported through errorInfo; the result is reply as it stood when parsing failed.
            e.printStackTrace();
            if (null == errorInfo)
                errorInfo = new ErrorData();
            // The exception message overwrites any error name set before the failure.
            errorInfo.setErrorName(e.getMessage());
        }
        result = reply;
    }

}
