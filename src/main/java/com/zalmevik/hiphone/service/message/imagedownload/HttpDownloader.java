/*
 * Fetches a URL's whole body into memory with a new Apache HttpClient on every call. The client
 * uses 15-second connect and socket timeouts and the project's retry handler. A non-200 status, a
 * missing entity or any exception yields null. The finally block closes the response and the
 * client on every path.
 */
package com.zalmevik.hiphone.service.message.imagedownload;

import android.util.Log;

import com.zalmevik.hiphone.service.message.http.HttpRequestRetryHandlerImpl;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class HttpDownloader {
	private static final String TAG = "HttpDownloader";
	/**
	 * 15 * 1000 = 15000 ms, used both as the connect timeout and as the wait between packets.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Returns the body of a 200 reply, or null on any other status or failure.
	 */
	public static byte[] httpGetByteArray(String urlString) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setRetryHandler(new HttpRequestRetryHandlerImpl()).build();
		CloseableHttpResponse response = null;
		try {
			// An unparsable URL makes the HttpGet constructor throw. Like I/O errors, that lands
			// in the catch below and returns null.
			response = client.execute(new HttpGet(urlString));
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				Log.e(TAG, "httpGetByteArray status " + status + " for " + urlString);
				return null;
			}
			HttpEntity entity = response.getEntity();
			// The whole body is buffered into one array, so memory use grows with the size of the
			// reply.
			return entity == null ? null : EntityUtils.toByteArray(entity);
		} catch (Exception e) {
			Log.e(TAG, "httpGetByteArray " + urlString, e);
			return null;
		} finally {
			// Close failures are only printed; the value already chosen by the try or catch is
			// still returned.
			try {
				if (response != null) {
					response.close();
				}
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
