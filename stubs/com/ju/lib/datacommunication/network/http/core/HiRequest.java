// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): builds a request and sends it with
// HttpURLConnection.
package com.ju.lib.datacommunication.network.http.core;

import com.ju.lib.datacommunication.network.http.core.signature.ISignature;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HiRequest {
    private static final String TAG = "HiRequest";

    public static class Builder {
        private final String mMethod;
        private final long mConnectTimeOut;
        private final long mReadTimeOut;
        private final boolean mEnableLog;
        private String mUrl;
        private final Map<String, String> mQueryParams = new LinkedHashMap<>();
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private ISignature mSignature;

        public Builder(String method, long connectTimeOut, long readTimeOut, boolean enableLog) {
            mMethod = method;
            mConnectTimeOut = connectTimeOut;
            mReadTimeOut = readTimeOut;
            mEnableLog = enableLog;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder addQueryParams(Map<String, String> params) {
            if (params != null) {
                mQueryParams.putAll(params);
            }
            return this;
        }

        public Builder hearders(Map<String, String> headers) {
            if (headers != null) {
                mHeaders.putAll(headers);
            }
            return this;
        }

        /**
         * The signature checks the body of a successful response.
         */
        public Builder signature(ISignature signature) {
            mSignature = signature;
            return this;
        }

        public HiResponse execute() throws HttpException {
            if (mUrl == null || mUrl.isEmpty()) {
                throw new HttpException("url is empty");
            }
            String fullUrl = buildUrl();
            if (mEnableLog) {
                HttpLog.d(TAG, mMethod + " " + fullUrl);
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                connection.setRequestMethod(mMethod);
                connection.setConnectTimeout((int) mConnectTimeOut);
                connection.setReadTimeout((int) mReadTimeOut);
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String body = read(in);
                if (mEnableLog) {
                    HttpLog.d(TAG, "code = " + code + ", body = " + body);
                }
                HiResponse response = new HiResponse(code, body);
                if (response.isSuccessful() && mSignature != null && !mSignature.verify(body)) {
                    throw new HttpException("response signature check failed");
                }
                return response;
            } catch (IOException e) {
                throw new HttpException(e.getMessage(), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private String buildUrl() throws HttpException {
            if (mQueryParams.isEmpty()) {
                return mUrl;
            }
            StringBuilder builder = new StringBuilder(mUrl);
            builder.append(mUrl.contains("?") ? '&' : '?');
            boolean first = true;
            try {
                for (Map.Entry<String, String> entry : mQueryParams.entrySet()) {
                    if (!first) {
                        builder.append('&');
                    }
                    first = false;
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                throw new HttpException(e.getMessage(), e);
            }
            return builder.toString();
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
