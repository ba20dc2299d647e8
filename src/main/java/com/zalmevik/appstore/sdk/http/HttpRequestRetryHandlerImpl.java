/*
 * Tells Apache HttpClient whether to send a request again after an I/O failure. The attempt cap is
 * checked before anything else. Then the exception type decides: an SSL handshake failure stops
 * retrying, while no-response, connect-timeout, socket and other IOException failures lead to
 * another attempt.
 */
package com.zalmevik.appstore.sdk.http;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

public class HttpRequestRetryHandlerImpl  implements HttpRequestRetryHandler{
	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		 // 如果超过最大重试次数，停止重试 stop retry while retry count bigger than 3
	        if(executionCount > 3)
	        {
	            // HttpClient passes 1 for the first attempt. Failures on attempts 1 to 3 may be
	            // retried, so the request runs at most four times.
	            return false;
	        }
	            
	        // 如果服务器没有响应，则进行重试 no response from server
	        if (exception instanceof NoHttpResponseException)
	        {
	            return true;
	        }
	            
	        // 如果是SSL认证异常，则不进行重试 ssl handshake failed exception
	        if (exception instanceof SSLHandshakeException)
	        {
	            // SSLHandshakeException is also an IOException, so this check has to stay above
	            // the generic IOException branch or handshake failures would be retried.
	            return false;
	        }
	        
	        // 如果连接超时，那么就进行重试  connect timeout
	        if (exception instanceof ConnectTimeoutException) {
	            return true;
	        }           

	        // 如果是连接被重置 link reset
	        if (exception instanceof SocketException) {
	            return true;
	        }
	            
	        // 如果是IO异常，则进行重试 IO异常
	        if (exception instanceof IOException) {
	            return true;
	        }

	        HttpRequest request = (HttpRequest) context.getAttribute("http.request");
	        boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
	        // 如果请求被认为是幂等的，即多次请求结果和1次请求结果相同，那么也进行重试
	        if (idempotent) {
	            return true;
	        }
	        
	        return true;
	}

}
