/*
 * Performs the data layer's network calls over one shared OkHttpClient with 10-second connect and
 * read timeouts. Ad-policy requests post a protobuf body built by CommonUtils and decode a
 * FusionapiSsp.Response. Position-info requests post a form body signed with an MD5 header and
 * decode JSON with Gson. Both are asynchronous and report a bean or an error string through their
 * listener on an OkHttp worker thread. Download-URL and ad-log upload block the calling thread and
 * return null on failure. The cmpm.adserver system property can redirect the two fixed endpoints.
 */
package com.ju.sdk.cmpm.data.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.DownloadResponse;
import com.ju.sdk.cmpm.bean.PositionInfoBean;
import com.ju.sdk.cmpm.listener.GetAdPolicyListener;
import com.ju.sdk.cmpm.listener.GetPositionInfoListener;
import com.ju.sdk.cmpm.protobuf.FusionapiSsp;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonUtils;
import com.ju.sdk.cmpm.util.ParamUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpImpl {
    private static final String TAG = "HttpImpl";

    private static final String URL_POST_ADFUSION = "http://bid-adfusion.hismarttv.com/adapi/adfusion";
    private static final String URL_GET_POSITION_INFO = "http://resource-cmp.hismarttv.com/adapi/config";

    private static HttpImpl mHttpImpl;
    /**
     * One client is reused by every request, so all calls share its connection pool and timeouts.
     */
    private OkHttpClient mOkHttpClient;

    public static HttpImpl getInstance() {
        if (mHttpImpl == null) {
            synchronized (HttpImpl.class) {
                if (mHttpImpl == null) {
                    mHttpImpl = new HttpImpl();
                }
            }
        }
        return mHttpImpl;
    }

    /**
     * Only the connect and read timeouts are set, so the write timeout keeps the OkHttp default.
     */
    private HttpImpl() {
        mOkHttpClient = new OkHttpClient.Builder().
                connectTimeout(10, TimeUnit.SECONDS).
                readTimeout(10, TimeUnit.SECONDS).
                build();
    }   

    /**
     * 设置了系统属性 cmpm.adserver (如 http://127.0.0.1:8080) 时, 请求发往该地址, 路径不变
     */
    private static String serverUrl(String url) {
        // Read on every call, so changing the property affects the next request without rebuilding
        // anything.
        String server = System.getProperty("cmpm.adserver");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // indexOf("://") is 4 for an http URL, so the search for '/' starts at index 7, just past
        // the scheme, and finds the slash that opens the path. For URL_GET_POSITION_INFO the
        // result is the property value followed by /adapi/config. The property should therefore
        // have no trailing slash.
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    public void getAdPolicy(final String pid, String blockedCategories,
                            int width, int height, Context context,
                            final GetAdPolicyListener listener) {

        // A null or empty body fails at once on the caller's thread, and no request is sent.
        byte[] data = CommonUtils.getAdPolicyParam(pid, blockedCategories, width, height, context);
        if (data == null || data.length == 0) {
            ADLog.d(TAG, "getAdPolicy fail. data is null");
            if (listener != null) {
                listener.onFail("getAdPolicy fail. data is null");
            }
            return;
        }

        ADLog.print(TAG, "getAdPolicy request", new String(data));
        try {
            FusionapiSsp.Request.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        // Removing before adding leaves exactly one User-Agent header, the value from ParamUtils.
        Request request = new Request.Builder()
                .url(serverUrl(URL_POST_ADFUSION))
                .post(body)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", ParamUtils.getMsUa())
                .build();

        // Enqueued, so this method returns before any callback. The callbacks run on an OkHttp
        // dispatcher thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (listener != null) {
                    listener.onFail("getAdPolicy onFailure." + e.getMessage());
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx status fails without reading the body, and the response is closed
                // first.
                if (!response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFail("getAdPolicy fail. response is not successful");
                    }
                    response.close();
                    return;
                }

                if (response.body() == null) {
                    if (listener != null) {
                        listener.onFail("response.body() is NULL");
                    }
                    return;
                }

                byte[] content = null;
                try {
                    // bytes() reads the whole body. A read error is swallowed, leaves content
                    // null, and is reported as "content is NULL" below.
                    content = response.body().bytes();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (content == null) {
                    if (listener != null) {
                        listener.onFail("content is NULL");
                    }
                    return;
                }

                String errorMsg = "";
                try {
                    FusionapiSsp.Response result = FusionapiSsp.Response.parseFrom(content);
                    if (result == null) {
                        errorMsg = "getAdPolicy fail. result is null";
                    } else {
                        ADLog.print(TAG, "getAdPolicy content", result.toString());

                        // status 0 and 1 are both handled as success
                        if (result.getStatus() == 0 || 1 == result.getStatus()) {
                            // adfusion returns ad data
                            AdPolicyBean adInfo = CommonUtils.getADPolicyFromSSP(pid, result);
                            if (listener != null) {
                                listener.onSuccess(adInfo);
                            }
                            return;
                        } else {
                            // Any other status becomes part of the message, for example status 2
                            // gives "getAdPolicy fail. reply is : 2".
                            errorMsg = "getAdPolicy fail. reply is : " + result.getStatus();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers protobuf parse errors and exceptions thrown while converting the
                    // response into an AdPolicyBean.
                    errorMsg = "getAdPolicy fail. exception: " + e.getMessage();
                }

                // Reached for a null result, an unaccepted status or an exception, each with its
                // own errorMsg.
                if (listener != null) {
                    listener.onFail(errorMsg);
                }
            }
        });
    }

    public void getPositionInfo(Context context, final GetPositionInfoListener listener) {
        String param = CommonUtils.getPositionInfoParam(context);
        ADLog.d(TAG, "getPositionInfo------>>" + URL_GET_POSITION_INFO);

        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), param);

        // The signature is the MD5 of exactly the body string, so the body and the X-Sign-For
        // header must both come from the same param value.
        String sign = HiCloudKey.encyptStringMD5(param);
        Request request = new Request.Builder()
                .url(serverUrl(URL_GET_POSITION_INFO))
                .post(body)
                .addHeader("X-Sign-For", sign)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (listener != null) {
                    listener.onFail("getPositionInfo onFailure." + e.getMessage());
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFail("getPositionInfo fail. response is not successful");
                    }
                    response.close();
                    return;
                }
                String content = null;
                try {
                    // If reading fails, content stays null. Gson returns null for null input, so
                    // that case ends up as "PositionInfoBean is null".
                    content = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ADLog.print(TAG, "getPositionInfo content", content);

                String errorMsg = "";
                try {
                    Gson gson = new Gson();
                    PositionInfoBean result = gson.fromJson(content, PositionInfoBean.class);
                    if (result == null) {
                        errorMsg = "getPositionInfo fail. PositionInfoBean is null";
                    } else {
                        // Only reply 0 counts as success. Any other reply fails with the bean's
                        // error_name in the message.
                        if (result.getReply() == 0) {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                            return;
                        } else {
                            errorMsg = "getPositionInfo fail. reply is not 0 : " + result.getError_name();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = "getPositionInfo fail. exception: " + e.getMessage();
                }
                if (listener != null) {
                    listener.onFail(errorMsg);
                }
            }
        });
    }

    /**
     * A synchronous GET, the Request.Builder default method. The User-Agent header is added only
     * when one is given. Returns the body text whatever the HTTP status, or null on any exception.
     */
    public String uploadAdLog(String url, String userAgent) {
        String result = null;

        try {
            Request request;
            if (!TextUtils.isEmpty(userAgent)) {
                request = new Request.Builder().url(url).addHeader("User-Agent", userAgent).build();
            } else {
                request = new Request.Builder().url(url).build();
            }

            Response response = mOkHttpClient.newCall(request).execute();
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A synchronous GET whose JSON body is parsed into a DownloadResponse. Returns it only when
     * ret is 0. An empty body, a non-zero ret or any exception gives null.
     */
    public DownloadResponse getDownloadUrl(String urlParam) {
        DownloadResponse info = null;

        try {
            Request request = new Request.Builder().url(urlParam).build();
            Response response = mOkHttpClient.newCall(request).execute();
            String result = response.body().string();

            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                DownloadResponse parseInfo = gson.fromJson(result, DownloadResponse.class);
                if (parseInfo != null && parseInfo.getRet() == 0) {
                    info = parseInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }
}
