/*
 * Runs one download task on its own thread. It resolves the task's URL and opens HTTP or HTTPS
 * connections with a Range header so that partial files resume. It follows redirects by hand,
 * streams bytes into a .tmp file, and renames that file once the stream ends. Three paths share
 * the same read loop: a single file in processApkDownload, an m3u8 playlist whose segments are
 * fetched and merged in processVideoDownload, and a JSON list of separate objects in
 * processMultiTaskDownload. The fields mUrl, mPart, urlConnection, mInputStream, mRaf and
 * mErrorCode carry state between steps, and mErrorCode is set before each risky step so that a
 * thrown exception leaves a code naming that step. download() turns a non-zero code into a retry
 * through retryToDownload, and on success isDownloadTaskFinish validates the output before
 * downloadFinishProcess marks, broadcasts and reports it.
 */
package com.zalmevik.hitv.download.service.impl;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.download.bean.PrepareDownloadListener;
import com.zalmevik.hitv.download.bean.ValidPackageInfo;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.bean.state.Patching;
import com.zalmevik.hitv.download.bean.state.Pause;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CalculateDate;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.FileUtil;
import com.zalmevik.hitv.util.HiCommonService;
import com.zalmevik.hitv.util.UrlEncoderUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance serves one DownloadTask and starts from one Part. The read loops poll mResource's
 * state before every buffer, so a change to Pause or Finished made elsewhere stops them before the
 * next read.
 */
public class DownloadThread extends Thread {

	/**
	 * Wait in milliseconds before retryToDownload checks connectivity a second time.
	 */
	public static final int THREAD_SLEEP_TIME = 3000;
	public static final int TIME_OUT_WAIT = 10000;

	private static final String TAG = "DownloadThread";
	/**
	 * Query parameter that carries the signature. A URL that already holds a non-empty value for
	 * it is returned unchanged by getSignUrl.
	 */
	private static final String KEY_SIGN = "newsign";
	/**
	 * Query parameter whose value is copied into both the rebuilt query and the signed string
	 * without URL-encoding. Every other value is encoded with DEFAULT_ENCODE.
	 */
	private static final String KEY_APPURL = "appurl";
	private static final String DEFAULT_ENCODE = "UTF-8";
	/**
	 * Appended to the sorted parameter string before the MD5 digest is taken in getSignUrl.
	 */
	private static final String MD5_KEY = "YOUR_SIGN_KEY";

	/**
	 * Logs through HiLog under this class's tag with a Thread: prefix; used for all progress and
	 * error tracing here.
	 */
	public static void print(String msg) {
		HiLog.i(TAG, "Thread:" + msg, 1);
	}

	private Part mPart;
	private PrepareDownloadListener mPrepareDownloadListener = null;

	private DownloadTask mResource;
	private URL mUrl;// original URL
	private int mErrorCode = 0;// 记录下载过程中的异常码
	private int mNetworkErrorRetryNum = 0;// 网络异常重试的次数
	/**
	 * Bytes written since progress was last saved to the database; reset to zero after each save.
	 */
	private int mDownloadSizeUnit = 0;
	/**
	 * Threshold for mDownloadSizeUnit at which the part length is persisted. It comes from
	 * EnvironmentService, based on the patch size or the app size.
	 */
	private int mDownloadSaveUnitSize = 0;
	private DownloadService mDownloadService;
	/**
	 * Single worker, so progress reports run off the read loop in the order they were posted. It
	 * is shut down on pause, on finish, or on final failure.
	 */
	private ExecutorService mSingleThreadPool;
	/**
	 * Both flags are computed once in the constructor. They choose the download path in
	 * doDownloadWithUrlConnecttion and whether retryToDownload switches HTTPS mode.
	 */
	private boolean mIsVideoTask = false;
	private boolean mIsMultiTask = false;

	/**
	 * Builds the starting URL from the patch URL for patch tasks, otherwise from the app URL. A
	 * malformed or missing URL is only printed, which leaves mUrl null until
	 * doDownloadWithUrlConnecttion may assign it.
	 */
	public DownloadThread(DownloadService downloadService,
			DownloadTask download, Part part,
			PrepareDownloadListener prepareDownloadListener) {
		this.mPart = part;
		this.mResource = download;
		this.mDownloadService = downloadService;
		this.mPrepareDownloadListener = prepareDownloadListener;
		mSingleThreadPool = Executors.newFixedThreadPool(1);
		try {
			if (mResource.isPatchTask()) {
				mUrl = new URL(download.getPatchUrl());
			} else {
				mUrl = new URL(download.getAppDownloadUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mIsVideoTask = CommonTools.isVideoTask(download);
		mIsMultiTask = CommonTools.isMultiTask(download);
	}

	public DownloadTask getResource() {
		return mResource;
	}

	/**
	 * thread entry run method
	 */
	@Override
	public void run() {
		// The thread-start flag brackets the whole download, including all retries, because
		// retries recurse inside download().
		mResource.setThreadStart(true);
		setPriority(Thread.MAX_PRIORITY);
		download();
		mResource.setThreadStart(false);
	}

	/**
	 * run the download and retry it when an error code is left
	 */
	private void download() {
		// Holds the formatted exception text for the retry or failure report; it stays empty when
		// no exception was caught.
		String exceptionInfo = "";
		try {
			doDownloadWithUrlConnecttion();
		} catch (Exception e) {
			print("Thread:" + mPart.getPartName() + "errorCode:" + mErrorCode
					+ " " + e.toString() + "downloadState:"
					+ mResource.getState().toString());
			/** close connection and input stream */
			try {
				// Releases whatever the failed step left open before the retry opens new ones in
				// the same fields.
				closeStream(mInputStream, urlConnection, mRaf);
			} catch (Exception ex) {
				ex.printStackTrace();
				print("error in close stream");
			}
			e.printStackTrace();
			/** catch some exceptions to match errorCode */
			mErrorCode = formatCodeByException(e);
			exceptionInfo = CommonTools.getExceptionInfo(e);
		} finally {
			// A pause wins over any error: the progress pool is shut down and no retry happens.
			// Otherwise any non-zero code starts a retry, including a path that returned normally
			// with a stage code still set. That retry re-enters download() recursively.
			if (mResource.getState() instanceof Pause) {
				mSingleThreadPool.shutdown();
				print("target status changed and pause download process!!!!!!!!!!!!!!!!");
			} else if (mErrorCode != 0) {
				retryToDownload(exceptionInfo);
			}
			print("DownloadTask finish:(appName:" + mResource.getAppName()
					+ " packageName:" + mResource.getAppPackName()
					+ ") thread finished, ErrorCode：" + mErrorCode);
		}
	}

	/**
	 * Keeps the stage code already in mErrorCode unless the exception is an SSLProtocolException
	 * or its message contains one of the listed phrases. The first phrase matched, in order, wins.
	 * For example, a message "Connection reset by peer" yields 36, while an exception with no
	 * message returns the stage code unchanged.
	 */
	private int formatCodeByException(Exception e) {
		int code = mErrorCode;
		if (null != e) {
			if (e instanceof SSLProtocolException) {
				code = 32;
			} else {
				String errMsg = e.getMessage();
				if(TextUtils.isEmpty(errMsg)){
					return code;
				}
				if (errMsg.contains("unexpected end of stream")) {
					code = 33;
				} else if (errMsg.contains("Unable to resolve host")) {
					code = 34;
				} else if (errMsg.contains("Read error")) {
					code = 35;
				} else if (errMsg.contains("Connection reset")) {
					code = 36;
				} else if (errMsg.contains("Software caused connection abort")) {
					code = 37;
				} else if(errMsg.contains("failed to connect to")){
					code = 38;
				} else if(errMsg.contains("No route to host")){
					code = 39;
				} else if(errMsg.contains("Network is unreachable")){
					code = 40;
				} else if(errMsg.contains("Connection refused")){
					code = 41;
				}
			}
		}
		return code;
	}

	private String getSignUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("?")) {
				Uri uri = Uri.parse(url);
				String sign = uri.getQueryParameter(KEY_SIGN);
				if (sign != null && sign.length() > 0) {
					return url;
				}
				StringBuilder param = new StringBuilder();
				Map<String, String> map = new HashMap<String, String>();
				String keyStr = "?";
				// The first '?' splits the base, which keeps its '?', from the query string.
				int index = url.indexOf(keyStr);
				String uriStr = url.substring(0, index + keyStr.length());
				try {
					String paramStr = url.substring(index + keyStr.length());
					if (TextUtils.isEmpty(paramStr)) {
						return url;
					}
					String[] arr = paramStr.split("&");
					for (int i = 0, size = arr.length; i < size; i++) {
						String str = arr[i];
						String[] val = str.split("=");
						// Pieces without exactly one '=', such as a bare flag or a value
						// containing '=', are left out of both the rebuilt query and the
						// signature.
						if ((null != val) && (val.length == 2)) {
							// A repeated key keeps only its last value in the map, so only that
							// value is signed, while each occurrence stays in the query.
							map.put(val[0], val[1]);
							param.append(i == 0 ? "" : "&")
									.append(val[0])
									.append("=")
									.append(KEY_APPURL.equals(val[0]) ? val[1]
											: UrlEncoderUtils.excuteEncode(
													val[1], DEFAULT_ENCODE));

						}
					}
					String sortSign = getSignData(map, true);
					Log.i(TAG, "get sign map = " + sortSign);
					String encryptedSign = md5(sortSign + MD5_KEY);
					encryptedSign = URLEncoder.encode(encryptedSign,
							DEFAULT_ENCODE);
					Log.i(TAG, "get sign = " + encryptedSign);
					// md5 returns an empty string when MD5 is unavailable; the URL is then
					// returned without a signature.
					if (!TextUtils.isEmpty(encryptedSign)) {
						return new StringBuilder(uriStr).append(param)
								.append("&").append(KEY_SIGN).append("=")
								.append(encryptedSign).toString();
					}
				} catch (Exception e) {
					Log.e(TAG, "get SignUrl", e);
				}
			}
		}
		return url;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and writes each byte as two
	 * lowercase hex digits. Values below 0x10 get a leading zero, so 0x0a becomes 0a. The result
	 * has 32 characters, or is empty if MD5 is unavailable.
	 */
	private static String md5(String str) {
		byte[] digestOfPassword = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digestOfPassword = digest.digest(str.getBytes(Charset
					.defaultCharset()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if (null != digestOfPassword) {
			StringBuilder hexString = new StringBuilder(
					digestOfPassword.length * 2);
			for (byte aDigestOfPassword : digestOfPassword) {
				int intVal = aDigestOfPassword & 0xff;
				if (intVal < 0x10) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(intVal));
			}
			return hexString.toString();
		}
		return "";
	}

	/**
	 * Joins key=value pairs with '&', in sorted key order when needSort is set, and encodes every
	 * value except appurl. Pairs with empty values are skipped, and a null map yields an empty
	 * string.
	 */
	private String getSignData(Map<String, String> map, boolean needSort) {
		if (null == map) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		List<String> keyList = new ArrayList<String>(map.keySet());
		if (needSort) {
			Collections.sort(keyList);
		}
		try {
			for (int i = 0, size = keyList.size(); i < size; i++) {
				String key = keyList.get(i);
				String value = map.get(key);
				if (!TextUtils.isEmpty(value)) {
					result.append(i == 0 ? "" : "&")
							.append(key)
							.append("=")
							.append(KEY_APPURL.equals(key) ? value
									: UrlEncoderUtils.excuteEncode(value,
											DEFAULT_ENCODE));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	public URL getUrlWithNewToken(URL oldUrl) throws Exception {
		if (oldUrl == null) {
			return oldUrl;
		}
		String url = oldUrl.toString();
		String keyWord = "token=";
		int index = url.indexOf("&" + keyWord);
		// Adds one for the leading '&' or '?' included in the search string.
		int startLength = keyWord.length() + 1;
		String newUrl = null;
		String newToken = HiCommonService.getInstance().getRemoteService()
				.getNewToken();
		if (CommonTools.isEmpty(newToken)) {
			print("new Token is null:" + url);
			return oldUrl;
		}
		if (index == -1) {
			index = url.indexOf("?" + keyWord);
		}

		if (index == -1) {
			keyWord = "accessToken=";
			startLength = keyWord.length() + 1;
			index = url.indexOf("&" + keyWord);
			if (index == -1) {
				index = url.indexOf("?" + keyWord);
			}
		}
		print("before replace:" + url + " newToken:" + newToken + " index: "
				+ index + " startLength:" + startLength);
		if (index != -1) {
			String oldToken = url.substring(index + startLength);
			// An empty remainder means the parameter sits at the very end with nothing after '=',
			// so the new token is simply appended.
			if (CommonTools.isEmpty(oldToken)) {
				newUrl = url + newToken;
			} else {
				if (oldToken.indexOf("&") != -1) {
					oldToken = oldToken.substring(0, oldToken.indexOf("&"));
				}
				print("after subString oldToken:" + oldToken);
				newUrl = url.substring(0, index + startLength) + newToken
						+ url.substring(index + startLength + oldToken.length());
			}
			print("after replace:" + newUrl);
			return new URL(newUrl);
		}
		return oldUrl;
	}

	/**
	 * Stream, connection and file of the transfer in progress; closeStream and the catch path in
	 * download() release them.
	 */
	private InputStream mInputStream;
	private HttpURLConnection urlConnection;
	private RandomAccessFile mRaf = null;
	private final int FAKE_SPEED = 10;

	/**
	 * Clears the task's error code and speed, performs the one-time start report, then takes the
	 * multi-object, video or single-file path. Any exception is left to download(), which maps it
	 * to an error code.
	 */
	private void doDownloadWithUrlConnecttion() throws Exception {
		mResource.setErrorCode(0);
		mResource.setSpeed(0);

		// Runs only for a task with zero progress that has not reported its start yet. Setting the
		// flag first keeps retries from preparing again.
		if (mPrepareDownloadListener != null
				&& (int) mResource.getProgress() == 0
				&& !mResource.isReportStart()) {
			mResource.setReportStart(true);
			mPrepareDownloadListener.prepareToDownload();

			// After reportPrepareToDownload, mUrl should be replaced by the
			// result parsed from patchUrl or appDownloadurl from server
			if (mResource.isPatchTask()) {
				mUrl = new URL(mResource.getPatchUrl());
			} else {
				mUrl = new URL(mResource.getAppDownloadUrl());
			}
			// If the task is gone from the download context after preparing, the method returns
			// with mErrorCode still 0. download() then neither retries nor fails the task.
			if (HiCommonService
					.getInstance()
					.getDownloadContext()
					.getDownloadTaskByTaskId(mResource.getTaskId()) == null) {
				HiLog.d("downloadService.reportDownloadStart: nulltask");
				return;
			}
			mDownloadService.reportDownloadStart(mResource);
		}
		// Stage code for connection setup. It stays set if anything before the read loop throws
		// without setting its own code.
		mErrorCode = 5;
		// Reinstalls the HTTPS default socket factory before each attempt; this affects every
		// HttpsURLConnection in the process.
		trustAllHosts();
		if (mIsVideoTask) {
			if (mIsMultiTask)
				processMultiTaskDownload();
			else
				processVideoDownload();
		} else {
			// Only single-file tasks get token refresh and signing; video and multi-object URLs
			// are used as stored.
			mUrl = getUrlWithNewToken(mUrl);
			Log.i(TAG, "old url = " + mUrl);
			String urlStr = getSignUrl(mUrl.toString());
			Log.i(TAG, "new url = " + urlStr);
			if (null != urlStr) {
				mUrl = new URL(urlStr);
			}
			processApkDownload();
		}
	}

	/**
	 * Starts or resumes one file download into <save file>.tmp, renames it to the save file when
	 * the stream ends, and validates the result. Also used for single-segment playlists and for
	 * video URLs without m3u8; those callers set mUrl first.
	 */
	private void processApkDownload() throws Exception {
		ValidPackageInfo validInfo = isFinished();
		if (validInfo.isValid()) {

			HiLog.d("already downloaded finish:");
			downloadFinishProcess(validInfo.getPackageInfo());
			return;
		} else {
			File saveFile = null;
			File tmpDownloadFile = null;
			if (mResource.isPatchTask()) {
				saveFile = mResource.getPatchSaveFile();
				tmpDownloadFile = new File(mResource.getPatchSaveFile()
						.getAbsolutePath() + ".tmp");
			} else {
				saveFile = mResource.getSaveFile();
				tmpDownloadFile = new File(mResource.getSaveFile()
						.getAbsolutePath() + ".tmp");
			}
			// A save file that exists but failed validation becomes the .tmp file. Its bytes are
			// kept and the request resumes after them instead of starting over.
			if (saveFile.exists()) {
				saveFile.renameTo(tmpDownloadFile);
			}
			mRaf = new RandomAccessFile(tmpDownloadFile, "rw");

			final long startTimestamp = CalculateDate.today().getTime();
			// Single-file downloads always track progress in the first part.
			mPart = mResource.getParts().get(0);
			// Resume offset: for a .tmp file of 4,000 bytes the request asks for bytes=4000-.
			long downloadSize = tmpDownloadFile.length();
			URL finalUrl = mUrl;
			// HTTPS tasks use the URL from CommonTools instead of the signed mUrl; retryToDownload
			// switches this mode on and off.
			if (CommonTools.isHttpsTask(mResource)) {
				finalUrl = new URL(CommonTools.getHttpsUrl(mResource));
			}
			print("before request the download url is：" + finalUrl.toString()
					+ " begin:" + downloadSize);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) finalUrl.openConnection();
			if ("https".equals(finalUrl.getProtocol().toLowerCase())) {
				HttpsURLConnection https = (HttpsURLConnection) httpUrlConnection;
				https.setHostnameVerifier(DO_NOT_VERIFY);
				urlConnection = https;
			}else{
				urlConnection = httpUrlConnection;
			}
			 urlConnection.setConnectTimeout(10000);
			 urlConnection.setReadTimeout(10000);
			 // Redirects are turned off here, including the process-wide default, so that
			 // processRedirect follows them itself and resends the Range header.
			 urlConnection.setInstanceFollowRedirects(false);
			 HttpURLConnection.setFollowRedirects(false);
			 urlConnection.setRequestMethod("GET");
			 urlConnection.setRequestProperty("Accept-Language", "zh-CN");
			 urlConnection.setRequestProperty("Referer",finalUrl.toString());//set previous url
			 urlConnection.setRequestProperty("Charset", "UTF-8");
			 urlConnection.setRequestProperty("User-Agent",
			 CommonTools.getUserAgentString());
			 urlConnection.setRequestProperty("Range", "bytes="
			 +downloadSize+"-");
			if (Build.VERSION.SDK != null
					&& Build.VERSION.SDK_INT > 13) {
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
			}
			// Setting Accept-Encoding explicitly stops the platform from asking for gzip on its
			// own. This keeps the bytes read in line with offsets in the file.
			urlConnection.setRequestProperty("Accept-Encoding", "");
			urlConnection.connect();
			printResponseHeaders(urlConnection);
			// A pause or finish that arrived while connecting ends the attempt before any byte is
			// read.
			if (mResource.getState() instanceof Pause
					|| mResource.getState() instanceof Finished) {
				print("return status: " + mResource.getState().getStateValue());
				closeStream(null, urlConnection, mRaf);
				return;
			}
			if (null != urlConnection.getURL()) {
				print("after response the download url is：" + urlConnection.getURL().toString());
			}
			// Follows up to 50 redirects with the same Range start; the returned connection
			// replaces the field.
			urlConnection = processRedirect(urlConnection, 50, downloadSize, 0L);
			// If reading the status code fails, 206 is assumed and the stream is opened anyway.
			int responseCode = 206;
			try {
				responseCode = urlConnection.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
				mInputStream = this.urlConnection.getInputStream();
			} else {
				closeStream(mInputStream, null, mRaf);
				mErrorCode = responseCode;
				print("network error responseCode is:" + responseCode);
				// A 416 response means the requested start is not satisfiable. All local files are
				// deleted, so the next retry starts from zero.
				if (mErrorCode == 416) {
					clearDownloadFile();
				}
				throw new Exception("error reponse code:" + responseCode);
			}

			if (mInputStream == null) {
				closeStream(mInputStream, null, mRaf);
				this.mErrorCode = 29;
				print("error stream is null");
				throw new Exception("stream null");
			}

			// Stage code for positioning the file before the loop.
			mErrorCode = 3;
			print("***创建RandomAccessFile:" + mResource.getSaveFile().getName());
			// Writing starts at the resume offset, right after the bytes already in the .tmp file.
			mRaf.seek(downloadSize);

			byte[] buffer = new byte[EnvironmentService
					.getDownloadBufferSize(0L)];
			// stays -1 only when the stream reached its end
			int len = 0;
			int downloadSpeedByte = 0;
			mDownloadSizeUnit = 0;
			if (mResource.isPatchTask()) {
				mDownloadSaveUnitSize = EnvironmentService
						.getDownloadSaveUnitSize(mResource.getPatchFileSize());
			} else {
				mDownloadSaveUnitSize = EnvironmentService
						.getDownloadSaveUnitSize(mResource.getAppSize());
			}

			print("begin to read stream");
			long lastTimestamp = System.currentTimeMillis();
			// The task is marked downloading, and its error and end date cleared, only once the
			// stream is open.
			mResource.setState(DownloadContext.DOWNLOADING);
			mResource.setErrorCode(0);
			mResource.setEndDate(0);
			HiCommonService.getInstance().getDownloadService()
					.updateAllDownloadStatus(mResource);

			while (!(mResource.getState() instanceof Pause)
					&& !(mResource.getState() instanceof Finished)) {
				// 31 marks the read and 30 marks the write, so an exception from either leaves its
				// own code.
				mErrorCode = 31;
				if ((len = mInputStream.read(buffer)) == -1)
					break;
				mDownloadSizeUnit += len;
				mErrorCode = 30;
				mRaf.write(buffer, 0, len);
				// save the download length to database
				if (mDownloadSizeUnit >= mDownloadSaveUnitSize) {
					// The part length is raised from the file size only while it is below the app
					// size.
					if (mResource.getAppSize() > mPart.getCurrentLength()) {
						mPart.setCurrentLength(mRaf.length());
					}
					mDownloadService.updateDownloadingThreadSize(
							mPart.getTaskId(), mPart.getBegin(),
							mPart.getCurrentLength());
					mDownloadSizeUnit = 0;
				}

				// caculate speed and post update progress message
				downloadSpeedByte = downloadSpeedByte + len;
				long currentTimestamp = System.currentTimeMillis();
				long timeInterval = (currentTimestamp - lastTimestamp);
				if (timeInterval >= 1000) {
					// Once the part length has reached the app size, a random value from 0 to 9 is
					// shown instead of a measured speed.
					if (!(mResource.getAppSize() > mPart.getCurrentLength())) {
						int intRandom = (int) (10 * (Math.random()));
						mResource.setSpeed(intRandom);
					} else {
						// Speed in KiB per second is bytes divided by 1.024 times the milliseconds
						// elapsed. For 2,048,000 bytes over 2,000 ms this gives 2,048,000 / 2,048
						// = 1,000.
						long speed = (long) ((long) downloadSpeedByte / (1.024 * timeInterval));
						mResource.setSpeed(speed);
					}
					// Reports go through the single worker so the network call does not stall
					// reading. The worker checks the state again because it may run later.
					mSingleThreadPool.execute(new Runnable() {

						@Override
						public void run() {
							try {
								if (mResource.getState() instanceof Downloading) {
									mDownloadService
											.reportDownloadProgress(mResource);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					downloadSpeedByte = 0;
					lastTimestamp = currentTimestamp;
				}
			}
			// len is -1 only after end of stream; any other value here means the loop ended
			// because the state changed.
			if (len != -1) {
				print("pause begin to close stream:" + mResource.getState().toString());
			}

			// The final length is taken from the file before it is closed and then persisted, so a
			// paused download resumes from this size.
			mPart.setCurrentLength(mRaf.length());
			closeStream(mInputStream, null, mRaf);
			print("spend time "
					+ (CalculateDate.today().getTime() - startTimestamp));
			mDownloadService.updateDownloadingThreadSize(mPart.getTaskId(),
					mPart.getBegin(), mPart.getCurrentLength());
			print("*** download finish! begin:" + mPart.getBegin()
					+ " current: " + mPart.getCurrentLength() + " length:"
					+ mPart.getLength() + " state:"
					+ mResource.getState().toString());
			mErrorCode = 0;
			mResource.setSpeed(0);
			if (mResource.getState() instanceof Downloading) {
				mDownloadService.reportDownloadProgress(mResource);
			}
			// Only a fully read stream promotes .tmp to the save file; a paused download keeps its
			// .tmp file.
			if (len == -1) {
				tmpDownloadFile.renameTo(saveFile);
			}

			// A file that still fails validation after a full read is treated as an error only for
			// a single-thread task that is still downloading. In that case code 22 is set and the
			// thrown exception leads download() to retry.
			validInfo = isFinished();
			if (validInfo.isValid()) {
				downloadFinishProcess(validInfo.getPackageInfo());
			} else {
				if (mResource.getThreadSize() == 1) {
					print("*****!!! Download process haven't finished yet!!! Maybe App Size Error!:"
							+ mResource.getState().toString());
					if (mResource.getState() instanceof Downloading) {
						mErrorCode = 22;
						throw new Exception("error end stream file not correct");
					}
				}
			}
		}

	}

	/**
	 * For an m3u8 URL, fetches the playlist and downloads each segment in turn, skipping segments
	 * whose final file already exists. When every segment is present they are merged into the save
	 * file. A playlist with one segment is downloaded as a single file, and a URL without m3u8
	 * goes through processApkDownload.
	 */
	private void processVideoDownload() throws Exception {
		ValidPackageInfo validInfo = isFinished();
		if (validInfo.isValid()) {
			HiLog.d("already downloaded finish:");
			downloadFinishProcess(validInfo.getPackageInfo());
			return;
		} else if (mUrl.toString().toLowerCase().contains("m3u8")) {
			M3U8 m3u8 = M3u8Util.getM3U8ByURL(mUrl);
			String path = mResource.getSavePath();
			String basePath = m3u8.getBasepath();
			List<M3U8.Ts> tsList = m3u8.getTsList();
			if (null != tsList && tsList.size() > 0) {
				if (tsList.size() == 1) {
					// The lone segment's URL is the playlist's base path plus its file name.
					mUrl = new URL(basePath + tsList.get(0).getFile());
					processApkDownload();
					return;
				}
				// Bytes of finished segments, added to the current .tmp length so that the part
				// length covers the whole task. With finished segments of 3 MB and 2 MB and 1 MB
				// in the current .tmp file, the part length becomes 6 MB.
				long downloadedFileSize = 0;
				List<File> fileList = new ArrayList<File>();
				int allDownLoad = 0;
				String fileName = mResource.getFileName();
				for (int i = 0; i < tsList.size(); i++) {
					M3U8.Ts ts = tsList.get(i);
					File dFile = new File(path + File.separator + fileName
							+ ts.getFile());
					fileList.add(dFile);
					if (!dFile.exists()) {
						File tsTmpDownloadFile = new File(path
								+ File.separator + fileName + ts.getFile()
								+ ".tmp");

						final long startTimestamp = CalculateDate.today()
								.getTime();
						mPart = mResource.getParts().get(0);

						long tsFileSize = tsTmpDownloadFile.length();
						URL tsPartUrl = new URL(basePath + ts.getFile());
						HttpURLConnection httpUrlConnection = (HttpURLConnection) tsPartUrl
								.openConnection();
						if ("https".equals(tsPartUrl.getProtocol()
								.toLowerCase())) {
							HttpsURLConnection https = (HttpsURLConnection) httpUrlConnection;
							https.setHostnameVerifier(DO_NOT_VERIFY);
							urlConnection = https;
						} else {
							urlConnection = httpUrlConnection;
						}
						urlConnection.setConnectTimeout(10000);
						urlConnection.setReadTimeout(10000);
						urlConnection.setInstanceFollowRedirects(false);
						HttpURLConnection.setFollowRedirects(false);
						urlConnection.setRequestMethod("GET");
						urlConnection.setRequestProperty("Accept-Language",
								"zh-CN");
						urlConnection.setRequestProperty("Referer",
								tsPartUrl.toString());// set previous url
						urlConnection.setRequestProperty("Charset", "UTF-8");
						urlConnection.setRequestProperty("Range", "bytes="
								+ tsFileSize + "-");
						if (Build.VERSION.SDK != null
								&& Build.VERSION.SDK_INT > 13) {
							urlConnection.setRequestProperty("Connection",
									"Keep-Alive");
						}
						urlConnection.setRequestProperty("Accept-Encoding", "");
						urlConnection.connect();
						printResponseHeaders(urlConnection);
						print("before request the download tsPartUrl is："
								+ tsPartUrl.toString() + " begin:" + tsFileSize);
						// Returning here leaves the remaining segments for a later run, which
						// reuses the finished segment files.
						if (mResource.getState() instanceof Pause
								|| mResource.getState() instanceof Finished) {
							print("return status: "
									+ mResource.getState().getStateValue());
							return;
						}
						if (null != urlConnection.getURL()) {
							print("after response the download tsPartUrl is："
									+ urlConnection.getURL().toString());
						}
						urlConnection = processRedirect(urlConnection, 50,
								tsFileSize, 0L);
						int responseCode = 206;
						try {
							responseCode = urlConnection.getResponseCode();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (responseCode == HttpURLConnection.HTTP_OK
								|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
							urlConnection.getContentLength();
							mInputStream = this.urlConnection.getInputStream();
						} else {
							mErrorCode = responseCode;
							print("network error responseCode is：" + responseCode);
							if (mErrorCode == 416) {
								clearDownloadFile();
							}
							throw new Exception("error reponse code:"
									+ responseCode);
						}

						if (mInputStream == null) {
							closeStream(mInputStream, null, mRaf);
							this.mErrorCode = 29;
							print("error stream is null");
							throw new Exception("stream null");
						}

						mErrorCode = 3;
						// Each segment gets its own .tmp file, opened only after the response has
						// been accepted.
						mRaf = new RandomAccessFile(tsTmpDownloadFile, "rw");
						print("***创建RandomAccessFile:"
								+ mResource.getSaveFile().getName());
						mRaf.seek(tsFileSize);

						byte[] buffer = new byte[EnvironmentService
								.getDownloadBufferSize(0L)];
						// stays -1 only when the stream reached its end
						int len = 0;
						int downloadSpeedByte = 0;
						mDownloadSizeUnit = 0;
						if (mResource.isPatchTask()) {
							mDownloadSaveUnitSize = EnvironmentService
									.getDownloadSaveUnitSize(mResource
											.getPatchFileSize());
						} else {
							mDownloadSaveUnitSize = EnvironmentService
									.getDownloadSaveUnitSize(mResource
											.getAppSize());
						}

						print("begin to read stream");
						long lastTimestamp = System.currentTimeMillis();
						mResource.setState(DownloadContext.DOWNLOADING);
						mResource.setErrorCode(0);
						mResource.setEndDate(0);
						HiCommonService.getInstance().getDownloadService()
								.updateAllDownloadStatus(mResource);

						while (!(mResource.getState() instanceof Pause)
								&& !(mResource.getState() instanceof Finished)) {
							mErrorCode = 31;
							if ((len = mInputStream.read(buffer)) == -1)
								break;
							mDownloadSizeUnit += len;
							mErrorCode = 30;
							mRaf.write(buffer, 0, len);
							// save the download length to database
							if (mDownloadSizeUnit >= mDownloadSaveUnitSize) {
								if (mResource.getAppSize() > mPart
										.getCurrentLength()) {
									mPart.setCurrentLength(mRaf.length()
											+ downloadedFileSize);
								}
								mDownloadService.updateDownloadingThreadSize(
										mPart.getTaskId(), mPart.getBegin(),
										mPart.getCurrentLength());
								mDownloadSizeUnit = 0;
							}

							// caculate speed and post update progress message
							downloadSpeedByte = downloadSpeedByte + len;
							long currentTimestamp = System.currentTimeMillis();
							long timeInterval = (currentTimestamp - lastTimestamp);
							if (timeInterval >= 1000) {
								if (!(mResource.getAppSize() > mPart
										.getCurrentLength())) {
									int intRandom = (int) (10 * (Math.random()));
									mResource.setSpeed(intRandom);
								} else {
									long speed = (long) ((long) downloadSpeedByte / (1.024 * timeInterval));
									mResource.setSpeed(speed);
								}
								mSingleThreadPool.execute(new Runnable() {

									@Override
									public void run() {
										try {
											if (mResource.getState() instanceof Downloading) {
												mDownloadService
														.reportDownloadProgress(mResource);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								downloadSpeedByte = 0;
								lastTimestamp = currentTimestamp;
							}
						}
						if (len != -1) {
							print("pause begin to close stream:"
									+ mResource.getState().toString());
						}

						if (mResource.getAppSize() >= mPart.getCurrentLength()) {
							mPart.setCurrentLength(mRaf.length()
									+ downloadedFileSize);
						}
						closeStream(mInputStream, null, mRaf);
						print("spend time "
								+ (CalculateDate.today().getTime() - startTimestamp));
						mDownloadService.updateDownloadingThreadSize(
								mPart.getTaskId(), mPart.getBegin(),
								mPart.getCurrentLength());
						print("*** download finish! begin:" + mPart.getBegin()
								+ " current: " + mPart.getCurrentLength()
								+ " length:" + mPart.getLength() + " state:"
								+ mResource.getState().toString()
								+ " tsList.size:" + tsList.size());
						mErrorCode = 0;
						mResource.setSpeed(0);
						if (mResource.getState() instanceof Downloading) {
							mDownloadService.reportDownloadProgress(mResource);
						}
						// A segment counts as done only when its stream ended and its .tmp file is
						// non-empty. It is then renamed and its size added to the running total.
						if (len == -1 && tsTmpDownloadFile.length() > 0) {
							tsTmpDownloadFile.renameTo(dFile);
							tsFileSize = dFile.length();
							HiLog.d(TAG, "tsFileSize renameTo:"
									+ tsFileSize);
							downloadedFileSize += tsFileSize;
							allDownLoad++;
						} else {
							if (mResource.getThreadSize() == 1) {
								print("*****!!! Download process haven't finished yet!!! Maybe App Size Error!:"
										+ mResource.getState().toString());
								if (mResource.getState() instanceof Downloading) {
									mErrorCode = 22;
									throw new Exception(
											"error end stream file not correct");
								}
							}
						}
					} else {
						// A segment whose final file exists is counted without any request.
						downloadedFileSize += dFile.length();
						allDownLoad++;
					}

				}
				// Merging happens only when every segment is present. Otherwise the method returns
				// and the segment files stay for the next attempt.
				if (allDownLoad == tsList.size()) {
					File saveFile = mResource.getSaveFile();
					M3u8Util.mergeFiles(fileList, saveFile.getAbsolutePath());
					validInfo = isFinished();
					if (validInfo.isValid()) {
						HiLog.d("ts file list downloadedfinish:"
								+ mResource.getSaveFile().length());
						downloadFinishProcess(validInfo.getPackageInfo());
					}
				} else {
					HiLog.d(TAG, "ts file list not downloaded:" + allDownLoad
							+ " all:" + tsList.size());
				}
			} else {
				HiLog.d(TAG, "no ts file list error url");
			}
		} else {
			processApkDownload();
		}
	}

	/**
	 * Downloads each object listed under OBJ_LIST in the task's extra info from its URL, skipping
	 * objects whose file already exists. Nothing is merged: once all files are present, isFinished
	 * compares each file's size with its SIZE entry. Empty extra info, or a missing or empty list,
	 * makes the method return without downloading.
	 */
	private void processMultiTaskDownload() throws Exception {
		ValidPackageInfo validInfo = isFinished();
		if (validInfo.isValid()) {
			HiLog.d("already downloaded finish:");
			downloadFinishProcess(validInfo.getPackageInfo());
			return;
		} else {
			String path = mResource.getSavePath();
			String tsListStr = mResource.getExtraInfo();
			if (!TextUtils.isEmpty(tsListStr)) {
				try {
					JSONObject jsonObject = new JSONObject(tsListStr);
					JSONArray array = jsonObject.optJSONArray("OBJ_LIST");
					if (array != null && array.length() > 0) {
						long downloadedFileSize = 0;
						int allDownLoad = 0;
						for (int i = 0; i < array.length(); i++) {
							JSONObject multiTask = array.getJSONObject(i);
							// optLong and optString return 0 and an empty string for missing keys,
							// so a missing FILEID yields a file named 0 plus the suffix.
							long objId = multiTask.optLong("FILEID");
							String suffixName = multiTask
									.optString("SUFFIXNAME");
							// FILEID plus SUFFIXNAME forms the file name, the same path that
							// clearDownloadFile and isDownloadTaskFinish build.
							String downPath = path + File.separator + objId
									+ suffixName;
							multiTask.optLong("SIZE");
							String url = multiTask.optString("URL");

							File dFile = new File(downPath);
							if (!dFile.exists()) {
								File tsTmpDownloadFile = new File(downPath
										+ ".tmp");

								final long startTimestamp = CalculateDate
										.today().getTime();
								mPart = mResource.getParts().get(0);

								long tsFileSize = tsTmpDownloadFile.length();
								URL tsPartUrl = new URL(url);
								HttpURLConnection httpUrlConnection = (HttpURLConnection) tsPartUrl
										.openConnection();
								if ("https".equals(tsPartUrl.getProtocol()
										.toLowerCase())) {
									HttpsURLConnection https = (HttpsURLConnection) httpUrlConnection;
									https.setHostnameVerifier(DO_NOT_VERIFY);
									urlConnection = https;
								} else {
									urlConnection = httpUrlConnection;
								}
								urlConnection.setConnectTimeout(10000);
								urlConnection.setReadTimeout(10000);
								urlConnection.setInstanceFollowRedirects(false);
								HttpURLConnection.setFollowRedirects(false);
								urlConnection.setRequestMethod("GET");
								urlConnection.setRequestProperty(
										"Accept-Language", "zh-CN");
								urlConnection.setRequestProperty("Referer",
										tsPartUrl.toString());// set previous
																// url
								urlConnection
										.setRequestProperty("Charset", "UTF-8");
								urlConnection.setRequestProperty("Range",
										"bytes=" + tsFileSize + "-");
								if (Build.VERSION.SDK != null
										&& Build.VERSION.SDK_INT > 13) {
									urlConnection.setRequestProperty(
											"Connection", "Keep-Alive");
								}
								urlConnection.setRequestProperty(
										"Accept-Encoding", "");
								urlConnection.connect();
								printResponseHeaders(urlConnection);
								print("multi before request the download tsPartUrl is："
										+ tsPartUrl.toString()
										+ " begin:"
										+ tsFileSize);
								if (mResource.getState() instanceof Pause
										|| mResource.getState() instanceof Finished) {
									print("return status: "
											+ mResource.getState()
													.getStateValue());
									return;
								}
								if (null != urlConnection.getURL()) {
									print("multi after response the download tsPartUrl is："
											+ urlConnection.getURL().toString());
								}
								urlConnection = processRedirect(urlConnection,
										50, tsFileSize, 0L);
								int responseCode = 206;
								try {
									responseCode = urlConnection
											.getResponseCode();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (responseCode == HttpURLConnection.HTTP_OK
										|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
									urlConnection.getContentLength();
									mInputStream = this.urlConnection
											.getInputStream();
								} else {
									mErrorCode = responseCode;
									print("multi network error responseCode is："
											+ responseCode);
									if (mErrorCode == 416) {
										clearDownloadFile();
									}
									throw new Exception("multi error reponse code:"
											+ responseCode);
								}

								if (mInputStream == null) {
									closeStream(mInputStream, null, mRaf);
									this.mErrorCode = 29;
									print("multi error stream is null");
									throw new Exception("stream null");
								}

								mErrorCode = 3;
								mRaf = new RandomAccessFile(tsTmpDownloadFile,
										"rw");
								print("multi 创建RandomAccessFile:"
										+ mResource.getSaveFile().getName());
								mRaf.seek(tsFileSize);

								byte[] buffer = new byte[EnvironmentService
										.getDownloadBufferSize(0L)];
								// stays -1 only when the stream reached its end
								int len = 0;
								int downloadSpeedByte = 0;
								mDownloadSizeUnit = 0;
								if (mResource.isPatchTask()) {
									mDownloadSaveUnitSize = EnvironmentService
											.getDownloadSaveUnitSize(mResource
													.getPatchFileSize());
								} else {
									mDownloadSaveUnitSize = EnvironmentService
											.getDownloadSaveUnitSize(mResource
													.getAppSize());
								}

								print("multi begin to read stream");
								long lastTimestamp = System.currentTimeMillis();
								mResource.setState(DownloadContext.DOWNLOADING);
								mResource.setErrorCode(0);
								mResource.setEndDate(0);
								HiCommonService.getInstance()
										.getDownloadService()
										.updateAllDownloadStatus(mResource);

								while (!(mResource.getState() instanceof Pause)
										&& !(mResource.getState() instanceof Finished)) {
									mErrorCode = 31;
									if ((len = mInputStream.read(buffer)) == -1)
										break;
									mDownloadSizeUnit += len;
									mErrorCode = 30;
									mRaf.write(buffer, 0, len);
									// save the download length to database
									if (mDownloadSizeUnit >= mDownloadSaveUnitSize) {
										if (mResource.getAppSize() > mPart
												.getCurrentLength()) {
											mPart.setCurrentLength(mRaf.length()
													+ downloadedFileSize);
										}
										mDownloadService
												.updateDownloadingThreadSize(
														mPart.getTaskId(),
														mPart.getBegin(),
														mPart.getCurrentLength());
										mDownloadSizeUnit = 0;
									}

									// caculate speed and post update progress
									// message
									downloadSpeedByte = downloadSpeedByte + len;
									long currentTimestamp = System
											.currentTimeMillis();
									long timeInterval = (currentTimestamp - lastTimestamp);
									if (timeInterval >= 1000) {
										if (!(mResource.getAppSize() > mPart
												.getCurrentLength())) {
											int intRandom = (int) (10 * (Math
													.random()));
											mResource.setSpeed(intRandom);
										} else {
											long speed = (long) ((long) downloadSpeedByte / (1.024 * timeInterval));
											mResource.setSpeed(speed);
										}
										mSingleThreadPool
												.execute(new Runnable() {

													@Override
													public void run() {
														try {
															if (mResource
																	.getState() instanceof Downloading) {
																mDownloadService
																		.reportDownloadProgress(mResource);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
										downloadSpeedByte = 0;
										lastTimestamp = currentTimestamp;
									}
								}
								if (len != -1) {
									print("multi pause begin to close stream:"
											+ mResource.getState().toString());
								}

								if (mResource.getAppSize() >= mPart
										.getCurrentLength()) {
									mPart.setCurrentLength(mRaf.length()
											+ downloadedFileSize);
								}
								closeStream(mInputStream, null, mRaf);
								print("multi spend time "
										+ (CalculateDate.today().getTime() - startTimestamp));
								mDownloadService.updateDownloadingThreadSize(
										mPart.getTaskId(), mPart.getBegin(),
										mPart.getCurrentLength());
								print("multi download finish! begin:"
										+ mPart.getBegin() + " current: "
										+ mPart.getCurrentLength() + " length:"
										+ mPart.getLength() + " state:"
										+ mResource.getState().toString()
										+ " tsList.size:" + array.length());
								mErrorCode = 0;
								mResource.setSpeed(0);
								if (mResource.getState() instanceof Downloading) {
									mDownloadService
											.reportDownloadProgress(mResource);
								}
								if (len == -1
										&& tsTmpDownloadFile.length() > 0) {
									tsTmpDownloadFile.renameTo(dFile);
									tsFileSize = dFile.length();
									downloadedFileSize += tsFileSize;
									HiLog.d(TAG, "multiFileSize renameTo:"
											+ tsFileSize);
									allDownLoad++;
								} else {
									if (mResource.getThreadSize() == 1) {
										print("multi Download process haven't finished yet!!! Maybe App Size Error!:"
												+ mResource.getState()
														.toString());
										if (mResource.getState() instanceof Downloading) {
											mErrorCode = 22;
											throw new Exception(
													"multi error end stream file not correct");
										}
									}
								}
							} else {
								downloadedFileSize += dFile.length();
								allDownLoad++;
							}

						}
						// Completion is judged by the per-object sizes checked in
						// isDownloadTaskFinish.
						if (allDownLoad == array.length()) {
							validInfo = isFinished();
							if (validInfo.isValid()) {
								HiLog.d("multi file list downloadedfinish:"
										+ mResource.getSaveFile().length());
								downloadFinishProcess(validInfo
										.getPackageInfo());
							}
						} else {
							HiLog.d(TAG, "multi file list not downloaded:"
									+ allDownLoad + " all:" + array.length());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * Logs each response header with its values joined by ';'; the status line appears under a
	 * null key. Exceptions are only printed.
	 */
	public static void printResponseHeaders(HttpURLConnection urlConnection) {
		try {
			if (null != urlConnection) {
				Map<String, List<String>> listMap = urlConnection
						.getHeaderFields();
				if (null != listMap) {
					for (Map.Entry<String, List<String>> entry : listMap
							.entrySet()) {
						String key = entry.getKey();
						String value = "";
						List<String> list = entry.getValue();
						if (null != list && list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								value = value + list.get(i) + ";";
							}
						}
						print("HEADERS:" + key + " value:" + value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理服务器的重定向响应
	 * 
	 * @param UrlConnection connection whose response may be a redirect
	 * @param times redirects still allowed
	 * @param current range start, 0 for no range
	 * @param end range end, 0 or less for an open range
	 * @return the connection of the last followed redirect
	 */
	public static HttpURLConnection processRedirect(
			HttpURLConnection UrlConnection, int times, long current, long end) {
		try {
			// Recurses once for each 301, 302, 303 or 307 response, opening the Location URL with
			// the same headers, until a non-redirect response arrives or times reaches 0. With
			// current 1000 and end 0 the new request carries bytes=1000-, and with current 0 no
			// Range is sent. An IOException returns the connection as it stands.
			if (null != UrlConnection && times > 0) {
				int code = UrlConnection.getResponseCode();
				if (code == 301 || code == 302 || code == 303 || code == 307) {
					// 描述：HTTP_MOVED_PERM 永久性转移 301； HTTP_MOVED_TEMP 暂时性转移 302；
					// HTTP_SEE_OTHER 303；HTTP_TEMP_REDIRECT 307
					String location = UrlConnection.getHeaderField("Location");
					print("processRedirect new url:" + location
							+ " responseCode:" + code + " maxRedirect:" + times);
					// A missing or relative Location makes new URL throw MalformedURLException,
					// which is an IOException, so the old connection is returned.
					URL url = new URL(location);
					UrlConnection.disconnect();
					int newTimes = times - 1;
					UrlConnection = (HttpURLConnection) url.openConnection();
					if ("https".equals(url.getProtocol().toLowerCase())) {
						UrlConnection = (HttpsURLConnection) UrlConnection;
						((HttpsURLConnection) UrlConnection)
								.setHostnameVerifier(DO_NOT_VERIFY);
					}
					UrlConnection.setConnectTimeout(10000);
					UrlConnection.setReadTimeout(10000);
					UrlConnection.setInstanceFollowRedirects(false);
					HttpURLConnection.setFollowRedirects(false);
					UrlConnection.setRequestMethod("GET");
					UrlConnection.setRequestProperty("Accept-Language", "zh-CN");
					UrlConnection.setRequestProperty("Referer",
							url.toString());// set previous url
					UrlConnection.setRequestProperty("Charset", "UTF-8");
					UrlConnection.setRequestProperty("User-Agent",
							CommonTools.getUserAgentString());
					if (current != 0) {
						if (end > 0) {
							UrlConnection.setRequestProperty("Range", "bytes="
									+ current + "-" + end);
						} else {
							UrlConnection.setRequestProperty("Range", "bytes="
									+ current + "-");
						}

					}
					if (Build.VERSION.SDK != null
							&& Build.VERSION.SDK_INT > 13) {
						UrlConnection.setRequestProperty("Connection",
								"Keep-Alive");
					}
					UrlConnection.setRequestProperty("Accept-Encoding", "");
					UrlConnection.connect();
					printResponseHeaders(UrlConnection);
					return processRedirect(UrlConnection, newTimes, current,
							end);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return UrlConnection;
	}
	
	/**
	 * Deletes the save file, its .tmp copy and any per-segment or per-object files so that the
	 * next attempt starts from zero, then resets the install status. For a single video it deletes
	 * every file in the save directory whose name starts with the file name, minus a trailing
	 * .cipher, except the save file itself. Errors are only printed.
	 */
	private void clearDownloadFile(){
		try {
			FileUtil.deleteDownloadFile(mResource.getSaveFile());
			FileUtil.deleteDownloadFile(new File(mResource.getSaveFile().getAbsolutePath() + ".tmp"));
			if (CommonTools.isVideoTask(mResource)) {
				if (CommonTools.isMultiTask(mResource)) {
					String tsListStr = mResource.getExtraInfo();
					if (!TextUtils.isEmpty(tsListStr)) {
						try {
							JSONObject jsonObject = new JSONObject(tsListStr);
							JSONArray array = jsonObject.optJSONArray("OBJ_LIST");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject multiTask = array.getJSONObject(i);
									long objId = multiTask.optLong("FILEID");
									String suffixName = multiTask.optString("SUFFIXNAME");
									String downPath = mResource.getSavePath() + File.separator + objId + suffixName;
									String downPathTmp = mResource.getSavePath() + File.separator + objId + suffixName + ".tmp";
									File dFile = new File(downPath);
									File dFileTmp = new File(downPathTmp);
									FileUtil.deleteDownloadFile(dFile);
									FileUtil.deleteDownloadFile(dFileTmp);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					File parentDirFile = new File(mResource.getSavePath());
					if(parentDirFile != null && parentDirFile.exists()){
						File[] fileList = parentDirFile.listFiles();
						if(fileList != null && fileList.length > 0){
							String tempFileName = mResource.getFileName();
							if(tempFileName.endsWith(".cipher")){
								tempFileName = tempFileName.substring(0, tempFileName.indexOf(".cipher"));
							}
							for(int i = 0; i < fileList.length; i++){
								if(fileList[i].getName().startsWith(tempFileName)){
									if(!mResource.getSaveFile().getAbsolutePath().equals(fileList[i].getAbsolutePath())){
										FileUtil.deleteDownloadFile(fileList[i]);
									}
								}
							}
						}
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mResource.setInstallStatus(0);
	}

	/** 1、whole download process finished; 2、app file corrupted */
	private void downloadFinishProcess(PackageInfo info) throws Exception {
		if (!mResource.getState().equals(DownloadContext.FINISHED)) {
			boolean needClearDownloadFile = true;
			if (mResource.isPatchTask()) {
				File patchFile = mResource.getPatchSaveFile();
				if (null == patchFile || (!patchFile.exists())
						|| patchFile.length() != mResource.getPatchFileSize()
						|| mResource.getPatchFileSize() == 0) {
					File saveFile = mResource.getSaveFile();
					if ((null == saveFile)
							|| (null != saveFile && (!saveFile.exists()))) {
						needClearDownloadFile = true;
					} else {
						needClearDownloadFile = !checkFileCorrect(info);
					}
				} else {
					needClearDownloadFile = false;
				}
			} else {
				if (CommonTools.isVideoTask(mResource)) {
					needClearDownloadFile = false;
				} else {
					File file = mResource.getSaveFile();
					if (null == file || (null != file && (!file.exists()))) {
						needClearDownloadFile = true;
					} else {
						needClearDownloadFile = !checkFileCorrect(info);
					}
				}
			}

			if (needClearDownloadFile) {
				if (needClearDownloadFile) {
					// clearDownloadFileWithError always throws, so the task goes back through
					// download() with code 23 and is downloaded again from zero.
					clearDownloadFileWithError(23);
				}
				closeStream(mInputStream, urlConnection, mRaf);
			} else {
				try {
					print("******The whole download process finished!");
					// Stops the progress pool from accepting any further reports.
					mSingleThreadPool.shutdown();
					mResource.setState(DownloadContext.FINISHED);
					print("DownloadTask appid:" + mResource.getAppId()
							+ " appName:" + mResource.getAppName()
							+ " download Finish!");
					print("Its DownloadStatusValue is:"
							+ mResource.getState().getStateValue());
					mResource.setEndDate(CalculateDate.today().getTime());
					mResource.setErrorCode(0);
					mErrorCode = 0;
					mDownloadService.updateAllDownloadStatus(mResource);

					Intent intent = new Intent();
					intent.setAction(DownloadContext.DOWNLOADFINISHEDBROADCAST);
					intent.putExtra("TaskId", mResource.getTaskId());
					intent.putExtra("AppId", mResource.getAppId());
					intent.putExtra("AppName", mResource.getAppName());
					intent.putExtra("AppVersion", mResource.getAppVersion());
					intent.putExtra("IconCachePath",
							mResource.getIconCachePath());
					intent.putExtra("AppSize", mResource.getAppSize());
					intent.putExtra("AppPackName", mResource.getAppPackName());
					intent.putExtra("ApkVersion", mResource.getApkVersion());
					intent.putExtra("AppIconUrl", mResource.getAppIconUrl());
					intent.putExtra("AppSavePath", mResource.getSavePath());
					intent.putExtra("AppFileName", mResource.getFileName());
					intent.putExtra("Developer", mResource.getDeveloper());
					intent.putExtra("SubscriberId", mResource.getSubscriberId());
					intent.putExtra("GenreInfo", mResource.getGenreInfo());
					intent.putExtra("AppDownloadType",
							mResource.getDownloadType());
					intent.putExtra("SessionId", mResource.getSessionId());
					HiCommonService.getInstance().getContext()
							.sendBroadcast(intent);
					print("****SEND DOWNLOAD FINISHED BROADCAST!!!****:"
							+ mResource.getAppName() + " id:"
							+ mResource.getAppId() + " filePath:"
							+ mResource.getSaveFile().getAbsolutePath());

					mDownloadService.reportDownloadFinish(mResource);

				} catch (Exception e) {
					e.printStackTrace();
					print("******!!!!!!!!!Exception happened in downloadFinishProcess function! "
							+ e.toString());
				} finally {
					// The stream, connection and file are released whether or not the
					// notifications succeed.
					closeStream(mInputStream, urlConnection, mRaf);
				}

			}
		}

	}

	/**
	 * Returns true when no package info is given, or when the package name read from the file
	 * equals the task's non-empty package name. On a match the task takes the file's version code
	 * and package name. The apk version is first set to the session id and is replaced only on a
	 * match.
	 */
	private boolean checkFileCorrect(PackageInfo info) throws Exception {
		boolean needClearDownloadFile = true;
		mResource.setApkVersion(mResource.getSessionId());
		if (info != null) {
			long apkVersion;
	        // Uses versionCode below Android P and getLongVersionCode from P on.
	        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
	        	apkVersion = info.versionCode;
	        }else{
				apkVersion = info.getLongVersionCode();
	        }
			String realPackageName = info.packageName;
			print("***!!!get downloaded app's apkVersion:" + apkVersion
					+ " realPackageName:" + realPackageName
					+ " remotePackageName:" + mResource.getAppPackName());
			if (TextUtils.isEmpty(mResource.getAppPackName())
					|| (!mResource.getAppPackName().equals(realPackageName))) {
				print("package name not equal & clear downloadfile "
						+ "realPackageName:" + realPackageName
						+ " remotePackageName:" + mResource.getAppPackName());
				needClearDownloadFile = true;
			} else {
				needClearDownloadFile = false;
				mResource.setApkVersion(String.valueOf(apkVersion));
				mResource.setAppPackName(realPackageName);
			}
		} else {
			needClearDownloadFile = false;
		}
		return !needClearDownloadFile;
	}

	/**
	 * Deletes the save and patch files and rebuilds the parts with zero progress. It replaces the
	 * stored thread rows if the task is still known, then always throws. The bare exception has no
	 * message, so formatCodeByException keeps errorCode and download() retries with it.
	 */
	private void clearDownloadFileWithError(int errorCode) throws Exception {
		this.mErrorCode = errorCode;
		try {
			FileUtil.deleteDownloadFile(mResource.getSaveFile());
			FileUtil.deleteDownloadFile(mResource.getPatchSaveFile());
			mResource.setDownloadSize(0);
			mResource.setErrorCode(errorCode);
			mResource.getParts().clear();
			long fileSize = 0;
			if (mResource.isPatchTask()) {
				fileSize = mResource.getPatchFileSize();
			} else {
				fileSize = mResource.getAppSize();
			}
			// For 1,000 bytes over 3 threads, block is 334, so parts start at 0, 334 and 668 with
			// lengths 334, 334 and 1,000 - 668 = 332. The +1 keeps the last part no longer than a
			// block.
			long block = (fileSize / (mResource.getThreadSize())) + 1;
			for (int threadId = 0; threadId < mResource.getThreadSize(); threadId++) {
				long threadDownloadSize = 0;
				if (threadId == mResource.getThreadSize() - 1) {
					threadDownloadSize = fileSize - threadId * block; // 该线程需要下载的数据长度
				} else {
					threadDownloadSize = block; // 该线程需要下载的数据长度
				}
				Part part = new Part(threadId * block, threadDownloadSize, 0,
						mResource.getTaskId(), (threadId + 1));
				mResource.getParts().add(part);
			}
			HiCommonService.getInstance().getDownloadService()
					.deleteDownloadingThreadByTaskId(mResource.getTaskId());
			// Stored thread rows are rewritten only while the task is still in the download
			// context; otherwise only the in-memory task changes.
			if (HiCommonService
					.getInstance()
					.getDownloadContext()
					.getDownloadTaskByTaskId(mResource.getTaskId()) != null) {
				HiCommonService.getInstance().getDownloadService()
						.insertDownloadingThread(mResource);
				mDownloadService.updateAllDownloadStatus(mResource);
			}
			print("getEndDate:" + mResource.getEndDate() + "getGenreInfo:"
					+ mResource.getGenreInfo() + "getAppDownloadUrl:"
					+ mResource.getAppDownloadUrl() + "getState:"
					+ mResource.getState().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new Exception();

	}

	/**
	 * Marks the task FAILED and stores the code and message, unless it is paused, finished or
	 * patching or the code is 0; then only the task's error code is cleared. A failed patch task
	 * becomes a full download: error code 26, patch flag off, zero-progress parts built from the
	 * app size, mUrl reset to the app URL, patch file deleted. The failure goes to the server only
	 * when asked and the task is still known, and the status is always saved.
	 */
	private void downloadErrProcess(boolean reportToServer, String exceptionInfo) {

		if (!(mResource.getState() instanceof Pause)
				&& !(mResource.getState() instanceof Finished)
				&& !(mResource.getState() instanceof Patching)
				&& (mErrorCode != 0)) {
			mResource.setState(DownloadContext.FAILED);
			print("******Exception happened  and set status to failed"
					+ mErrorCode);
			CommonTools.setDownloadErrorMsg(mResource, exceptionInfo);
			mResource.setErrorCode(mErrorCode);
			if (mResource.isPatchTask()) {
				mResource.setErrorCode(26);
				mResource.setPatchTask(false);
				long end = 0;
				long begin = 0;
				mPart.setCurrentLength(0);
				mResource.setDownloadSize(0);
				mResource.getParts().clear();
				long fileSize = 0;
				// The patch flag was cleared just above, so this branch picks the app size.
				if (mResource.isPatchTask()) {
					fileSize = mResource.getPatchFileSize();
				} else {
					fileSize = mResource.getAppSize();
				}
				long block = (fileSize / (mResource.getThreadSize())) + 1;
				for (int threadId = 0; threadId < mResource.getThreadSize(); threadId++) {
					begin = threadId * block;
					if (threadId == mResource.getThreadSize() - 1) {
						end = fileSize - threadId * block; // 该线程需要下载的数据长度
					} else {
						end = block; // 该线程需要下载的数据长度
					}
					mPart = new Part(begin, end, 0, mResource.getTaskId(),
							(threadId + 1));
					mResource.getParts().add(mPart);

				}
				try {
					if (mResource.isPatchTask()) {
						mUrl = new URL(mResource.getPatchUrl());
					} else {
						mUrl = new URL(mResource.getAppDownloadUrl());
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
				FileUtil.deleteDownloadFile(mResource.getPatchSaveFile());
				// mPart is now the last rebuilt part, so its row is the one persisted here.
				mDownloadService.updateDownloadingThreadSize(mPart.getTaskId(),
						mPart.getBegin(), mPart.getCurrentLength());
			}
			if (reportToServer
					&& HiCommonService
							.getInstance()
							.getDownloadContext()
							.getDownloadTaskByTaskId(mResource.getTaskId()) != null) {
				mDownloadService.reportDownloadFailed(mResource);
			}
			mDownloadService.updateDownloadStatus(mResource.getTaskId(),
					mResource.getState().getStateValue(),
					mResource.getErrorCode(), null);
			print("***retry "
					+ mNetworkErrorRetryNum
					+ " times and download fail, change downloadTask state to failed! ErrorCode:"
					+ mResource.getErrorCode());
		} else {
			print("******Exception happened,but no need to set status  "
					+ mResource.getState().toString());
			mResource.setErrorCode(0);

		}
	}

	/**
	 * Zeroes the speed, then disconnects the connection and closes the input stream when they are
	 * given. It closes whatever file mRaf holds and sets mRaf to null, so a second call skips it.
	 * Close errors are only printed.
	 */
	private void closeStream(InputStream inputStream,
			HttpURLConnection urlConnection, RandomAccessFile raf) {
		mResource.setSpeed(0);
		if (urlConnection != null) {
			urlConnection.disconnect();
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (mRaf != null) {
			try {
				mRaf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRaf = null;
		}
	}

	/**
	 * Validates the task this thread serves.
	 */
	private ValidPackageInfo isFinished() {
		return isDownloadTaskFinish(mResource);
	}

	/**
	 * Returns a ValidPackageInfo that is valid when the task's output is complete. A patch task
	 * passes when its patch file length equals a non-zero expected size, or when the save file is
	 * a valid APK. For other tasks, a developer tag MD5:<hex> decides alone by comparing the
	 * file's MD5 case-insensitively. Without that tag, a multi-object video checks each object's
	 * size and a single video checks its file size against the app size; failing those, the file
	 * must parse as an APK.
	 */
	public ValidPackageInfo isDownloadTaskFinish(DownloadTask download) {
		ValidPackageInfo validInfo = new ValidPackageInfo();
		validInfo.setValid(false);
		if (download == null) {
			return validInfo;
		}
		if (download.isPatchTask()) {
			File patchSaveFile = download.getPatchSaveFile();
			if (patchSaveFile != null
					&& patchSaveFile.exists()
					&& (patchSaveFile.length() == download.getPatchFileSize())
					&& download.getPatchFileSize() != 0) {
				validInfo.setValid(true);
				return validInfo;
			} else {
				File saveFile = download.getSaveFile();
				PackageInfo info = CommonTools.isValidApk(saveFile);
				if (saveFile != null && saveFile.exists() && info != null) {
					validInfo.setValid(true);
					validInfo.setPackageInfo(info);
					return validInfo;
				}
			}
		} else {
			String developerMd5Tag = download.getDeveloper();
			HiLog.d("========= developerMd5Tag:" + developerMd5Tag);
			String tempFilePath = download.getSavePath() + File.separator
					+ download.getFileName();
			File f = new File(tempFilePath);
			String md5String = "MD5:";
			if (!TextUtils.isEmpty(developerMd5Tag) && developerMd5Tag.startsWith(md5String)
					&& (developerMd5Tag.length() > md5String.length())
					&& !TextUtils.isEmpty(tempFilePath)) {
				String fileMd5 = CommonTools.getFileMD5String(f);
				HiLog.d("========= fileMd5:" + fileMd5);
				// A tag that is present but names a different MD5 returns invalid without trying
				// the other checks.
				if ((developerMd5Tag.substring(md5String.length()))
						.equalsIgnoreCase(fileMd5)) {
					validInfo.setValid(true);
					return validInfo;
				}
			} else {
				if (CommonTools.isVideoTask(download)) {
					if (CommonTools.isMultiTask(download)) {
						String tsListStr = download.getExtraInfo();
						if (!TextUtils.isEmpty(tsListStr)) {
							try {
								JSONObject jsonObject = new JSONObject(tsListStr);
								JSONArray array = jsonObject.optJSONArray("OBJ_LIST");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject multiTask = array.getJSONObject(i);
										long objId = multiTask.optLong("FILEID");
										long fileSize = multiTask.optLong("SIZE");
										String suffixName = multiTask.optString("SUFFIXNAME");
										String downPath = download.getSavePath() + File.separator + objId + suffixName;
										File dFile = new File(downPath);
										// A missing file has length 0, so it fails unless its SIZE
										// is 0 as well.
										if (dFile.length() != fileSize) {
											HiLog.d("========= str22 not ValidVideo multitask:" 
												+ downPath + " fileSize:" + fileSize + " multiFile:" + dFile.length());
											validInfo.setVideo(true);
											validInfo.setValid(false);
											return validInfo;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Reached when every object matches, and also when no objects are listed,
						// so a task that lists nothing counts as complete.
						HiLog.d("========= str22 isValidVideo multitask:");
						validInfo.setValid(true);
						validInfo.setVideo(true);
						return validInfo;
					} else {
						if (f != null && f.exists()
								&& f.length() == download.getAppSize()) {
							HiLog.d("========= str22 isValidVideo:"
									+ f.length());
							validInfo.setValid(true);
							validInfo.setVideo(true);
							return validInfo;
						}
					}
				} 
				PackageInfo info = CommonTools.isValidApk(f);
				if (f != null && f.exists() && info != null) {
					HiLog.d("========= str22 isValidApk:" + info.packageName);
					validInfo.setValid(true);
					validInfo.setPackageInfo(info);
					return validInfo;
				}
			}
		}
		return validInfo;
	}

	/**
	 * Shared by every HTTPS connection opened here, including those created in processRedirect.
	 */
	public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Check the host name with the platform's default verifier.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};

	/**
	 * Builds an SSL context with the default key and trust managers, which null arguments select.
	 * Its socket factory becomes the default for all later HttpsURLConnection instances in the
	 * process. Failures are only printed.
	 */
	private static void trustAllHosts() {
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts a retry and, for non-video tasks, switches between plain and HTTPS modes. A plain
	 * task past 10 retries deletes its files, turns HTTPS on and resets the count to 0. An HTTPS
	 * task past 15 of its own retries deletes its files, turns HTTPS off and sets the count to 11,
	 * so this call ends in failure. With the network up and at most 10 retries it waits 5 seconds
	 * and calls download() again; otherwise, unless paused, the task fails through
	 * downloadErrProcess.
	 */
	private void retryToDownload(String info){
		mNetworkErrorRetryNum++;
		if(!mIsVideoTask){//set https retry 
			if(CommonTools.isHttpsTask(mResource)){
				CommonTools.addHttpsRetryCount(mResource);
				if(CommonTools.getHttpsRetryCount(mResource) > 15){
					clearDownloadFile();
					CommonTools.setHttpsTask(mResource, false);
					mNetworkErrorRetryNum = 11;
					HiLog.d(TAG,"CommonTools.setHttpTask & retry to download");
				}
			}else if(mNetworkErrorRetryNum > 10){
				clearDownloadFile();
				CommonTools.setHttpsTask(mResource, true);
				mNetworkErrorRetryNum = 0;
				HiLog.d(TAG,"CommonTools.setHttpsTask & retry to download");
			}
		}
		// detect whether network have beed restored in a period time
		print("Network Error Exception Happens in downloadThreadProcess(), errorCode is "
				+ mErrorCode
				+ ",networkErrorRetryNum is"
				+ mNetworkErrorRetryNum
				+ " state:" + mResource.getState().toString());
		boolean isConnect = EnvironmentService
				.isNetworkConnected(HiCommonService.getInstance()
						.getContext());
		// A lost network gets one more check after THREAD_SLEEP_TIME. If it is still offline, code
		// 28 is set and the task fails even with retries left.
		if (!isConnect) {
			try {
				Thread.sleep(THREAD_SLEEP_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isConnect = EnvironmentService
					.isNetworkConnected(HiCommonService
							.getInstance().getContext());
			print("Thread: isNetworkConnected two detect:"
					+ isConnect);
		}

		if (mNetworkErrorRetryNum <= 10 && isConnect) {
			// retry to download process
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CommonTools.setDownloadErrorMsg(mResource, info);
			print("Thread:" + mPart.getPartName()
					+ "...wait for 0s to try again(NetWork Error Retry)!!!");
			// Each retry runs nested inside the previous download() call, so the stack grows by
			// one download() and retryToDownload pair per retry.
			download();
		} else {
			if(!isConnect){
				mErrorCode = 28;
				HiLog.d("no net connect & stop download");
			}
			// Shut down on final failure so that no further progress reports are accepted.
			mSingleThreadPool.shutdown();
			if (!(mResource.getState() instanceof Pause)) {
				downloadErrProcess(true, info);
			}

		}
	}
}
