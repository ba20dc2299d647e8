/*
 * Turns the JSON text in the inherited data field into a FirstPageTableList stored in the
 * inherited result field. resultCode becomes the reply status and, when nonzero, creates an empty
 * ErrorData. A top-level errorCode fills errorInfo from errorCode and errorDesc and keeps the
 * default reply; otherwise the full text is deserialized through JsonParseUtil.
 */
package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.datamodel.FirstPageTableList;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页-->栏目(TAB)列表
 *
 */
public class TabListJsonParser extends AppStoreDataParser {


    /**
     * Default list, returned for empty data or malformed JSON, and with only its status set on the
     * error path.
     */
    private FirstPageTableList reply = new FirstPageTableList();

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
            // optInt treats a missing or non-numeric resultCode as 0. For example,
            // {"resultCode":1} with no errorCode yields an empty ErrorData alongside a
            // deserialized list.
            if (0 != resultcode)
                errorInfo = new ErrorData();

            reply.setStatus(String.valueOf(resultcode));
            // A top-level errorCode key selects this branch; an absent errorDesc then gives an
            // empty description.
            if (obj.has(K_errorCode)) {
                int errorCode = obj.optInt(K_errorCode);
                String errorDesc = obj.optString(K_errorDesc);
                if (null == errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                // The deserialized list replaces reply, along with the status set above.
                reply = JsonParseUtil.getObjectFromJson(data, FirstPageTableList.class);
            }
        } catch (JSONException e) {
            // errorInfo is ensured non-null but carries no code or message from the exception.
            e.printStackTrace();
            if (null == errorInfo)
                errorInfo = new ErrorData();
        }
        // Reached after both branches and after a JSONException, so result is set whenever the
        // JSON parsing fails.
        result = reply;
    }

}
