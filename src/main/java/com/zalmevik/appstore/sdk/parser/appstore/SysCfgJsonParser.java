/*
 * Turns the JSON text in the inherited data field into an AppStoreSettingsReply stored in the
 * inherited result field. Errors are recorded as ErrorDataUrl, which also carries a URL.
 * resultCode sets the status and, when nonzero, creates errorInfo. A top-level errorCode fills the
 * code, description and URL; otherwise JsonParseUtil deserializes the full text.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.AppStoreSettingsReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorDataUrl;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SysCfgJsonParser extends AppStoreDataParser {

    /**
     * Default reply, returned for empty data or malformed JSON.
     */
    private AppStoreSettingsReply reply = new AppStoreSettingsReply();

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
            // ErrorDataUrl is created here and in the error branch, which lets the cast below add
            // the URL.
            if (0 != resultcode)
                errorInfo = new ErrorDataUrl();

            reply.setStatus( String.valueOf(resultcode));
            if (obj.has(K_errorCode )) {
                int errorCode = obj.optInt(K_errorCode);
                // The URL key is the lowercase "errorurl"; when it is absent, optString gives an
                // empty string.
                String errorUrl = obj.optString("errorurl");
                String errorDesc = obj.optString(K_errorDesc);
                if(null==errorInfo)
                    errorInfo = new ErrorDataUrl();
                errorInfo.setErrorCode( String.valueOf(errorCode));
                errorInfo.setErrorName( errorDesc);
                ((ErrorDataUrl) errorInfo).setErrorurl(String.valueOf(errorUrl));
            }else{
                // Replaces reply, so the status set above is not kept on this path.
                reply = JsonParseUtil.getObjectFromJson( data, AppStoreSettingsReply.class);
            }
        } catch (JSONException e) {
            // Malformed JSON is marked with an empty ErrorDataUrl, and reply stays at its default.
            e.printStackTrace();
            if(null==errorInfo)
                errorInfo = new ErrorDataUrl();
        }
        result = reply;
    }

}
