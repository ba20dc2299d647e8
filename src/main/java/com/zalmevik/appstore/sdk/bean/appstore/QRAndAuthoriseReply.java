/*
 * Reply carrying a device id and a QR string, both plain values with accessors.
 */
package com.zalmevik.appstore.sdk.bean.appstore;

/**
 * 获取二维码和deviceId的结果回包
 * */
public class QRAndAuthoriseReply extends AppStoreDataReply {

    private static final long serialVersionUID = 1L;
    /**
     * Both fields start as empty strings, so reads give "" rather than null unless null is set.
     */
    private String mDeviceId = "";
    private String mQRStr = "";

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getQRStr() {
        return mQRStr;
    }

    public void setQRStr(String sQRstr) {
        this.mQRStr = sQRstr;
    }
}
