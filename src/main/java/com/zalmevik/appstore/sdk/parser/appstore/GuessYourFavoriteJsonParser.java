/*
 * Turns the raw JSON text in the inherited data field into a ColumnInfo held in the inherited
 * result field, with any server error recorded in the inherited errorInfo. parse first handles
 * empty input, then builds a JSONObject, records resultCode as the status, and then takes one of
 * two paths: it copies the error fields out, or it deserializes the whole text through
 * JsonParseUtil.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.entity.ColumnInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜你喜欢列表获取接口解析
 *
 */
public class GuessYourFavoriteJsonParser extends AppStoreDataParser {

    /**
     * Default reply; it is returned unchanged for empty input and keeps no status when the JSON is
     * malformed.
     */
    private ColumnInfo reply = new ColumnInfo();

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
            // optInt yields 0 when resultCode is absent or not numeric, so only a nonzero code
            // creates errorInfo here. For example, {"resultCode":3} with no errorCode gives an
            // empty ErrorData while the body is still deserialized below.
            if (0 != resultcode)
                errorInfo = new ErrorData();

            // The status stays on the result only on the error branch; the else branch replaces
            // reply with a freshly deserialized object.
            reply.setStatus( String.valueOf(resultcode));
            // Key test on the parsed object: only a top-level errorCode key
            // selects the error branch.
            if (obj.has(K_errorCode )) {
                int errorCode = obj.optInt(K_errorCode);
                String errorDesc = obj.optString(K_errorDesc);
                if(null==errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode( String.valueOf(errorCode));
                errorInfo.setErrorName( errorDesc);
            }else{
                reply = JsonParseUtil.getObjectFromJson( data, ColumnInfo.class);
            }
        } catch (JSONException e) {
            // Malformed text leaves reply at its default and is marked by an empty ErrorData,
            // unless one already exists.
            e.printStackTrace();
            if(null==errorInfo)
                errorInfo = new ErrorData();
        }
        result = reply;
    }

}
