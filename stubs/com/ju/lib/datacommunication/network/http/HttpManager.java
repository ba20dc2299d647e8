// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): makes the HTTP client (IHttpApi).
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

public class HttpManager {

    public static HttpConfig obtainHttpConfig() {
        return new HttpConfig();
    }

    public static IHttpApi setupHttpApi(final HttpConfig config) {
        return new IHttpApi() {
            @Override
            public HiRequest.Builder get() {
                return new HiRequest.Builder("GET", config.connectTimeOut, config.readTimeOut, config.enableLog);
            }
        };
    }
}
