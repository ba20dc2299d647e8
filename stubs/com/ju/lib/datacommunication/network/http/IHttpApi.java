// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): the client's request entry.
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

public interface IHttpApi {

    HiRequest.Builder get();
}
