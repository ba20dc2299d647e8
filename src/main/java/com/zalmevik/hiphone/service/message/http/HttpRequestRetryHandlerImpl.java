/*
 * Tells Apache HttpClient whether to send a request again after an IOException. It gives up once
 * the execution count passes 3. It retries when the server sent no response or the connect timed
 * out, and it does not retry an SSL handshake failure.
 */
package com.zalmevik.hiphone.service.message.http;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpRequestRetryHandlerImpl implements HttpRequestRetryHandler{
	@Override
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		if(executionCount > 3){
			//最多重试3次
			return false;
		}
		if(exception instanceof NoHttpResponseException){
			//服务器没有响应--->重连
			return true;
		}
		if(exception instanceof SSLHandshakeException){
			//不要重试SSL握手异常
			return false;
		}
		if(exception instanceof ConnectTimeoutException){
			//连接超时--重试
			return true;
		}
		// Any other non-null exception lands here, since the parameter is an IOException. A
		// request is retried only if it carries no body, so entity-enclosing requests are not
		// resent.
		if(exception instanceof IOException){
			//IO流异常
			return !(context.getAttribute(ExecutionContext.HTTP_REQUEST) instanceof HttpEntityEnclosingRequest);
		}
		if(exception instanceof SocketException){
			//网络端口异常
			return true;
		}
		HttpRequest httpRequest = (HttpRequest) context
		.getAttribute(ExecutionContext.HTTP_REQUEST);
		if(!(httpRequest instanceof HttpEntityEnclosingRequest)){
			//如果请求被认为急躁的并且没有重试则重试
			return true;
		}
		return true;
	}
}
