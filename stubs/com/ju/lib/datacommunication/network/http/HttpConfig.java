// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): client settings for HttpManager.setupHttpApi.
package com.ju.lib.datacommunication.network.http;

import java.io.File;

public class HttpConfig {
    long connectTimeOut = 10000L;
    long readTimeOut = 10000L;
    boolean enableLog;

    public HttpConfig setConnectTimeOut(long connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        return this;
    }

    public HttpConfig setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    /**
     * HTTP DNS is not part of this stand-in; names resolve through the system.
     */
    public HttpConfig setHttpDns(boolean enable, String accountId, File cacheDir) {
        return this;
    }

    public HttpConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }
}
