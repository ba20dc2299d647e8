/*
 * Turns the JSON text in the inherited data field into a RecommendColumnInfo stored in the
 * inherited result field. A top-level errorCode fills errorInfo with the code and description and
 * leaves reply holding only the status. Otherwise the whole text is deserialized through
 * JsonParseUtil and that object becomes the result.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.datamodel.RecommendColumnInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐模块获取接口解析
 *
 */
public class MainPageRecommendInfoJsonParser extends AppStoreDataParser {

    /**
     * Starting reply; empty input returns it as is, and it keeps the status only on the error
     * path.
     */
    private RecommendColumnInfo reply = new RecommendColumnInfo();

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
            // A nonzero resultCode alone yields an ErrorData with no code or name; optInt reads an
            // absent key as 0.
            if (0 != resultcode)
                errorInfo = new ErrorData();

            reply.setStatus( String.valueOf(resultcode));
            // For example, {"resultCode":0,"errorCode":5,"errorDesc":"x"} gives errorCode "5",
            // errorName "x" and reply status "0". A non-numeric errorCode becomes 0 through
            // optInt.
            if (obj.has(K_errorCode)) {
                int errorCode = obj.optInt(K_errorCode);
                String errorDesc = obj.optString(K_errorDesc);
                if(null==errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode( String.valueOf(errorCode));
                errorInfo.setErrorName( errorDesc);
            }else{
                // The object built here takes reply's place, so the setStatus call above is not
                // seen on this path.
                reply = JsonParseUtil.getObjectFromJson( data, RecommendColumnInfo.class);
            }

        } catch (JSONException e) {
            // Malformed JSON is printed and flagged in errorInfo; the result is then the default
            // reply, since setStatus is not reached.
            e.printStackTrace();
            if(null==errorInfo)
                errorInfo = new ErrorData();
        }
        result = reply;
    }

}
