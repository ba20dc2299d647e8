package com.zalmevik.appstore.sdk.parser.appstore;

import com.zalmevik.appstore.sdk.bean.appstore.QRAndAuthoriseReply;
import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.parser.AppStoreDataParser;
import com.zalmevik.appstore.sdk.util.SDKUtil;

import org.json.JSONObject;

/**
 * 获取扫一扫解析
 *
 */
public class QRAndAuthoriseParser extends AppStoreDataParser {
    private final String mTagErrorCode = "errorCode";
    private final String mTagErrorDesc = "errorDesc";
    private final String mTagDeviceid = "deviceid";
    private final String mTagTicket = "ticket";

    private final String mTagData = "data";

    QRAndAuthoriseReply reply = new QRAndAuthoriseReply();

    @Override
    public void parse() {
        if (SDKUtil.isEmpty(data)) {
            result = reply;
            return;
        }
        try {
            JSONObject rootobj = new JSONObject(data);
            // optJSONObject returns null when data is missing or not an object; on the success
            // path the resulting NullPointerException is caught below, so the reply comes back
            // empty.
            JSONObject jo = rootobj.optJSONObject(mTagData);
            // The substring check covers the whole text; the code and description are read
            // from the nested data object, or from the top level when there is none.
            if (data.contains(mTagErrorCode)) {
                JSONObject errObj = (null == jo) ? rootobj : jo;
                int errorCode = errObj.optInt(mTagErrorCode);
                String errorDesc = errObj.optString(mTagErrorDesc);
                if (null == errorInfo)
                    errorInfo = new ErrorData();
                errorInfo.setErrorCode(String.valueOf(errorCode));
                errorInfo.setErrorName(errorDesc);
            } else {
                String deviceid = jo.optString(mTagDeviceid);
                String ticket = jo.optString(mTagTicket);
                reply.setDeviceId(deviceid);
                reply.setQRStr(ticket);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = reply;
    }
}
