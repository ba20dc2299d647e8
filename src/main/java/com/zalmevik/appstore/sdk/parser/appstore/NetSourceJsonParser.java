/*
 * Turns the JSON text in the inherited data field into a NetSource stored in the inherited result
 * field. The resultCode is read first: it becomes the reply status and, when nonzero, creates
 * errorInfo. Then the presence of a top-level errorCode chooses between copying the error fields
 * and deserializing the full text with JsonParseUtil.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.datamodel.NetSource;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页-->网络源文件例子;
 *
 */
public class NetSourceJsonParser extends AppStoreDataParser {


    /**
     * Default reply, returned when data is empty or the JSON cannot be parsed.
     */
    private NetSource reply = new NetSource();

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
            // A nonzero resultCode creates an empty ErrorData even when the body deserializes
            // successfully below. For example, {"resultCode":2} yields an ErrorData and a new
            // NetSource.
            if (0 != resultcode)
                errorInfo = new ErrorData();

            reply.setStatus( String.valueOf(resultcode));
            // A top-level errorCode key takes this branch;
            // errorCode and errorDesc then fall back to 0 and an empty string when absent as keys.
            if (obj.has(K_errorCode )) {
                int errorCode = obj.optInt(K_errorCode);
                String errorDesc = obj.optString(K_errorDesc);
                if(null==errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode( String.valueOf(errorCode));
                errorInfo.setErrorName( errorDesc);
            }else{
                // The deserialized NetSource replaces reply entirely, including the status set
                // above.
                reply = JsonParseUtil.getObjectFromJson( data, NetSource.class);
            }
        } catch (JSONException e) {
            // The printed exception is the only detail kept; errorInfo is just ensured non-null.
            e.printStackTrace();
            if(null==errorInfo)
                errorInfo = new ErrorData();
        }
        result = reply;
    }

}
