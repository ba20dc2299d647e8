/*
 * Sends GET and form-encoded POST requests over HttpURLConnection and returns the body decoded
 * with the caller's charset, or null. Every public method ends in request, which loops over send:
 * a non-200 answer uses up one of tryTimes attempts, while an IOException only leads to another
 * try if the retry handler agrees. send sets the timeouts, asks for gzip, adds no-cache headers on
 * demand, writes the form when there is one and unwraps a gzip body before decoding it.
 */
package com.zalmevik.appstore.sdk.http;

import com.zalmevik.appstore.sdk.util.SDKUtil;
import com.zalmevik.cde.store.util.UrlEncoderUtils;

import org.apache.http.protocol.BasicHttpContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 应用市场服务的 HTTP 请求。返回应答正文(按给定编码读出), 失败时返回 null。
 * <p>
 * noCache: 请求带 no-cache 头, 不让中间缓存应答用户相关的数据;
 * tryTimes: 服务器应答非 200 时最多发送的次数(至少一次);
 * retry: 连接失败、超时等 IO 异常时是否按 HttpRequestRetryHandlerImpl 重试。
 */
public class HttpHandler {
	private static final String TAG = "HttpHandler";
	/**
	 * Timeouts in milliseconds: 10 s to connect, 20 s of silence while reading.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	private HttpHandler() {
	}

	public static String httpGetString(String url, String encode, boolean retry) {
		// A single attempt without no-cache headers.
		return httpGetString(url, encode, false, 1, retry);
	}

	public static String httpGetString(String url, String encode, int tryTimes, boolean retry) {
		return httpGetString(url, encode, false, tryTimes, retry);
	}

	public static String httpGetString(String url, String encode, boolean noCache, int tryTimes, boolean retry) {
		return request(url, null, encode, noCache, tryTimes, retry);
	}

	/**
	 * 以表单形式 POST 参数
	 */
	public static String httpPostString2(String url, Map<String, String> params, String encode,
			boolean noCache, int tryTimes, boolean retry) {
		// Builds key=value pairs joined by '&', both sides encoded by excuteEncode, e.g. {a=1, b=x
		// y} gives a=1&b=x%20y in the map's iteration order. Null or empty params give an empty
		// body that is still sent as a POST, because the form is non-null.
		StringBuilder form = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(UrlEncoderUtils.excuteEncode(entry.getKey(), encode)).append('=')
							.append(UrlEncoderUtils.excuteEncode(entry.getValue(), encode));
				}
			} catch (IOException e) {
				// An unsupported charset name ends the call before any connection is opened.
				SDKUtil.LogD(TAG, "post " + url + " failed: " + e);
				return null;
			}
		}
		return request(url, form.toString(), encode, noCache, tryTimes, retry);
	}

	private static String request(String url, String form, String encode, boolean noCache, int tryTimes,
			boolean retry) {
		// A null or blank url returns null without touching the network.
		if (SDKUtil.isEmpty(url)) {
			return null;
		}
		// Only made when retry is true; without it the first IOException ends the call.
		HttpRequestRetryHandlerImpl retryHandler = retry ? new HttpRequestRetryHandlerImpl() : null;
		// A tryTimes of 0 or less still gives one attempt.
		int times = Math.max(1, tryTimes);
		int failures = 0;
		// i grows only on a non-200 answer, so exceptions do not use up tryTimes; how many of them
		// are tolerated rests on retryRequest and the failures count.
		for (int i = 0; i < times; ) {
			try {
				String body = send(url, form, encode, noCache);
				if (body != null) {
					return body;
				}
				i++;
			} catch (IOException e) {
				failures++;
				SDKUtil.LogD(TAG, url + " failed: " + e);
				// failures counts exceptions only, starting at 1 as the execution count
				// retryRequest expects; each check gets a fresh empty context.
				if (retryHandler == null
						|| !retryHandler.retryRequest(e, failures, new BasicHttpContext())) {
					return null;
				}
			}
		}
		// Reached after tryTimes non-200 answers in a row.
		return null;
	}

	/**
	 * 发送一次请求, 应答非 200 时返回 null
	 */
	private static String send(String url, String form, String encode, boolean noCache) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Because gzip is requested, a body sent with Content-Encoding gzip is unwrapped
			// further down.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			if (noCache) {
				conn.setUseCaches(false);
				conn.setRequestProperty("Cache-Control", "no-cache");
				conn.setRequestProperty("Pragma", "no-cache");
			}
			if (form != null) {
				// The body uses the same charset as the encoded parameters, and its byte length
				// fixes Content-Length through setFixedLengthStreamingMode before the stream is
				// opened.
				byte[] bytes = form.getBytes(encode);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			// getResponseCode sends the request and waits for the status; any status but 200, 201
			// and 204 included, makes this attempt return null.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				SDKUtil.LogD(TAG, url + " answered " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			try {
				// The whole body is collected in 4 KB chunks before decoding, so multi-byte
				// characters split between chunks still decode correctly.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				return new String(buffer.toByteArray(), encode);
			} finally {
				in.close();
			}
		} finally {
			// Runs after the streams are closed and also when an exception escapes.
			conn.disconnect();
		}
	}
}
