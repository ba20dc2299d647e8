package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.datamodel.TabDetailInfo;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.parser.JsonParseUtil;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击某个TAB得到二级列表
 *
 */
public class TabDetailInfoJsonParser extends AppStoreDataParser {

    private TabDetailInfo reply = new TabDetailInfo();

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
            // Set first so the error branch returns the code; the else branch replaces reply,
            // dropping this value.
            reply.setStatus(String.valueOf(resultcode));
            // Key test on the parsed object, so only a top-level errorCode key counts.
            if (obj.has(K_errorCode)) {
                int errorCode = obj.optInt(K_errorCode);
                String errorDesc = obj.optString(K_errorDesc);
                if (null == errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                reply = JsonParseUtil.getObjectFromJson(data, TabDetailInfo.class);
            }
        } catch (JSONException e) {
            // Parse failures are printed and flagged in errorInfo; the caller gets reply as it
            // stood when the exception was thrown.
            e.printStackTrace();
            if (null == errorInfo)
                errorInfo = new ErrorData();
        }
        result = reply;
    }

}
