/*
 * Sends the third_code_login_v2 request and returns the server text. It builds a parameter map
 * from defaults plus the caller's values and replaces appSecret with its AES-encrypted form. It
 * then resets format, drops sourceType, passes the map through HiCloudKey RSA signing, and sends
 * the result as query parameters of a GET request. If the call fails, it returns an error JSON in
 * which the errorDesc value is replaced by the HTTP code or the exception text.
 */
package com.zalmevik.hiphone.base.util;

import android.text.TextUtils;

import com.zalmevik.hitv.hicloud.util.AESUtil;
import com.zalmevik.hitv.hicloud.util.SDKUtil;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ThirdCodeLogin {
    private static ThirdCodeLogin mThirdCodeLogin;
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static final String AES_IV = "AES_IV_PLACEHOLDER";
    private static final String NETWORK_ERROR_JSON = "{\"resultCode\":1,\"errorCode\":\"000000\",\"errorDesc\":\"networkError\"}";
    private static final String NETWORK_ERROR = "networkError";

    /**
     * The instance is created on the first call and reused after that.
     */
    public static ThirdCodeLogin getInstance() {
        if (mThirdCodeLogin == null) {
            mThirdCodeLogin = new ThirdCodeLogin();
        }

        return mThirdCodeLogin;
    }

    /**
     * One HTTP client is shared by all calls. It has 10-second connect and read timeouts, HTTP DNS
     * turned off and logging turned on.
     */
    public static IHttpApi iHttpApi = HttpManager.setupHttpApi(HttpManager.obtainHttpConfig()
            .setConnectTimeOut(10000L)
            .setReadTimeOut(10000L)
            .setHttpDns(false, (String) null, (File) null)
            .setEnableLog(true)
    );

    /**
     * @param doname       服务器域名
     * @param ishttps      是否使用https
     * @param reportParams 上报参数
     * @return 服务器返回结果，网络错误时返回错误json
     */
    public String thirdCodeLoginV2(String doname, boolean ishttps, HashMap<String, String> reportParams) {
        // An empty or null domain returns null rather than the error JSON, so callers must handle
        // both.
        if (TextUtils.isEmpty(doname)) {
            HttpLog.e("HiCloudAccountService", "domainName is null");
            return null;
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap = defaultSetting(hashMap);

        String appSecretStr = "";
        if (reportParams != null && !reportParams.isEmpty()) {
            appSecretStr = reportParams.get("appSecret");
            // The caller's values overwrite defaults with the same key, such as version or
            // timeStamp.
            hashMap.putAll(reportParams);
        }

        // 添加开放平台参数
        addRequestMap(hashMap, reportParams);
        // 将appSecret字段（开发商签名）加密
        AESUtil aesUtil = new AESUtil();
        String appSecretEncrypt = aesUtil.Encrypt(appSecretStr, AES_KEY, AES_IV);
        // The plain appSecret copied in from reportParams is replaced here, so only the encrypted
        // form is sent.
        hashMap.put("appSecret", appSecretEncrypt);

        String format = String.valueOf(1);
        // format is forced back to "1" after the merge, and sourceType is removed, whatever the
        // caller passed for either.
        hashMap.put("format", format);
        hashMap.remove("sourceType");
        String requestUrl = "";
        String domain = doname;
        String method = "cam/share/third_code_login_v2";
        boolean https = ishttps;
        // Builds the URL from the scheme chosen by ishttps, then the domain, a slash and the
        // method path.
        requestUrl = setRequestParam(domain, method, https);

        // encyptMapRSA receives the public key and the field name sign. Its returned map, not
        // hashMap, is what gets sent.
        Map<String, String> encyptRequest = HiCloudKey.encyptMapRSA(hashMap, HiCloudKey.getPublicKey(), "sign");
        ISignature signature = JsonSignature.createJsonSignature();
        String result = requestThirdCodeLoginV2(iHttpApi, requestUrl, encyptRequest, signature, NETWORK_ERROR_JSON, NETWORK_ERROR);

        return result;
    }

    protected HashMap<String, String> defaultSetting(HashMap<String, String> hashMap) {
        hashMap.put("version", "7.8");
        // timeStamp is in whole seconds. For example, 1700000000123 ms becomes "1700000000".
        hashMap.put("timeStamp", "" + System.currentTimeMillis() / 1000);
        hashMap.put("format", String.valueOf(1));
        hashMap.put("languageId", "" + 0);
        hashMap.put("sourceType", "" + 1);
        // randstr is a fresh random UUID on each call.
        hashMap.put("randstr", UUID.randomUUID().toString());

        return hashMap;
    }

    protected void addRequestMap(HashMap<String, String> hashMapA, HashMap<String, String> hashMapB) {
        if (hashMapA == null) {
            hashMapA = new HashMap<String, String>();
        }

        if (hashMapB != null && !hashMapB.isEmpty()) {
            // Values from hashMapB overwrite those in hashMapA when the keys are equal.
            hashMapA.putAll(hashMapB);
        }
    }

    /**
     * description: 设置服务器请求
     *
     * @param domainName 服务器地址
     * @param method     请求方法
     * @param isHttps    是否为https
     * @return String 服务器请求URL
     */
    protected String setRequestParam(String domainName, String method, boolean isHttps) {
        StringBuilder builder = null;
        if (isHttps) {
            builder = new StringBuilder("https://" + domainName);
        } else {
            builder = new StringBuilder("http://" + domainName);
        }

        builder.append("/").append(method).append("");

        return builder.toString();
    }

    protected String requestThirdCodeLoginV2(IHttpApi iHttpApi, String requestUrl, Map<String, String> parms,
                                             ISignature iSignature, String netWorkErrorJson, String networkError) {
        // A null headers map sends the request through the branch that adds no custom headers.
        Map<String, String> headers = null;

        return requestThirdCodeLogin(iHttpApi, requestUrl, parms, iSignature, netWorkErrorJson, networkError, headers);
    }

    protected String requestThirdCodeLogin(IHttpApi iHttpApi, String requestUrl, Map<String, String> parms,
                                           ISignature iSignature, String netWorkErrorJson, String networkError, Map<String, String> headers) {
        String result = null;
        HiResponse response = null;
        try {
            if (headers != null && !headers.isEmpty()) {
                // Parameters go in the query string of a GET request.
                response = iHttpApi.get().url(requestUrl).addQueryParams(parms).hearders(headers).signature(iSignature).execute();
            } else {
                response = iHttpApi.get().url(requestUrl).addQueryParams(parms).signature(iSignature).execute();
            }

            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    // For a non-success response, the HTTP code replaces networkError in the
                    // template. For example, 404 gives errorDesc "404". Quote marks are stripped
                    // so the JSON stays well formed.
                    String fullCode = "" + response.getCode();
                    fullCode = fullCode.replace("\"", "");
                    result = netWorkErrorJson.replace(networkError, fullCode);
                }
            } else {
                // With no response at all, the template is returned unchanged, and its errorDesc
                // stays networkError.
                result = netWorkErrorJson;
            }

        } catch (HttpException e) {
            e.printStackTrace();
            // The exception text is converted with toUTF_8 and stripped of quote marks before it
            // goes into errorDesc. Only HttpException is caught here.
            String err = e + ":" + e.getMessage() + ":" + e.getCause();
            err = SDKUtil.toUTF_8(err);
            err = err.replace("\"", "");
            result = netWorkErrorJson.replace(networkError, err);
        }
        SDKUtil.LogD("HttpHandler", "result=" + result);

        return result;
    }

}
