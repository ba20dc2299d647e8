// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): a failed request.
package com.ju.lib.datacommunication.network.http.core;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
