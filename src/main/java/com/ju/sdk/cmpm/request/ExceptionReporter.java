/*
 * Builds an ampersand-joined key=value error report from the caller's location, device and app
 * fields and optional stack text, then POSTs it from a new thread. Whether anything is sent
 * depends on a server-fetched flag kept in sReporterFlag: a value of zero or below drops the post,
 * a positive value sets the HTTP timeouts in seconds and the stack text cap. The flag is fetched
 * lazily by the first post, or on demand through refreshStrategy. Both network calls run on
 * threads started here, not on the caller's thread.
 */
package com.ju.sdk.cmpm.request;

import android.content.Context;
import android.text.TextUtils;

import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonMethod;
import com.ju.sdk.cmpm.util.ParamUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReporter {

  private static final String TAG = "ExceptionReporter";
  private static final String STRATEGY_URL = "http://detect.example/exception/getStrategy";
  private static final String REPORT_URL = "http://detect.example/exception/report";
  /**
   * Flag used when the strategy request fails or lacks a valid result; 0 makes post refuse to
   * send.
   */
  private static final int STRATEGY_DEFAULT_REPORT_FLAG = 0;
  /**
   * Step in characters for the stack text cap, which is (flag - 1) times this value; for example
   * flag 3 gives 2000 characters.
   */
  private static final int EACH_STACK_SYMBOL_NUM = 1000;
  /**
   * Last strategy flag, -1 until the first load finishes; volatile so report threads see a value
   * written by another thread.
   */
  private static volatile int sReporterFlag = -1;
  /**
   * Set true after any load attempt, successful or not, so post loads the strategy at most once
   * and later reloads come only from refreshStrategy.
   */
  private static volatile boolean sIsStrategyFetched = false;

  /**
   * Reports an error code and message, taking class, method and line from the frame that called
   * this method; app and policy fields are passed as -1 or null so assembleReport leaves them out.
   */
  public static void report(final Context context, final int errorCode, final String errorMessage) {
    try {
      ADLog.d(TAG, "reportException errorCode = " + errorCode
          + " errorMessage = " + errorMessage);
      StackTraceElement[] stackTraceElements = (new Exception()).getStackTrace();
      // Index 0 is this method itself, so index 1 is its caller.
      StackTraceElement currInvoker = stackTraceElements[1];

      // 当前类
      String className = currInvoker.getClassName();
      // 当前方法
      String methodName = currInvoker.getMethodName();
      // 执行到那一行
      int codeLineNum = currInvoker.getLineNumber();

      ADLog.d(TAG, "className = " + className
          + " methodName = " + methodName
          + " codeLine = " + codeLineNum);

      assembleReport(context, null, -1, null, className, methodName,
          codeLineNum, -1, -1, errorCode, -1, errorMessage, null);
    } catch (Exception ex) {
      // Exceptions while building the report are only printed and not rethrown to the caller.
      ex.printStackTrace();
    }
  }

  /**
   * Full form with package, version and policy data; negative numbers and null or empty strings
   * are still dropped by assembleReport, so callers can pass -1 for fields they lack.
   */
  public static void report(final Context context, final String packageName, final int versionCode,
                            final String versionName, final long policyId, final int updateFlag,
                            final int errorCode, final int subErrorCode,
                            final String errorMessage) {
    try {
      ADLog.d(TAG, "reportException pkgName = " + packageName
          + " versionCode = " + versionCode
          + " versionName = " + versionName
          + " policyId = " + policyId
          + " updateFlag = " + updateFlag
          + " errorCode = " + errorCode
          + " subErrorCode = " + subErrorCode
          + " errorMessage = " + errorMessage);
      StackTraceElement[] stackTraceElements = (new Exception()).getStackTrace();
      StackTraceElement currInvoker = stackTraceElements[1];

      // 当前类
      String className = currInvoker.getClassName();
      // 当前方法
      String methodName = currInvoker.getMethodName();
      // 执行到那一行
      int codeLineNum = currInvoker.getLineNumber();

      ADLog.d(TAG, "className = " + className
          + " methodName = " + methodName
          + " codeLine = " + codeLineNum);

      assembleReport(context, packageName, versionCode, versionName, className, methodName,
          codeLineNum, policyId, updateFlag, errorCode, subErrorCode, errorMessage, null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reports a cause text and an optional exception; errorCode is fixed at 0, so these reports
   * always carry errorCode=0, and only this overload can add stack text.
   */
  public static void report(final Context context, final String exceptionCause,
                            final Exception exception) {
    try {
      ADLog.d(TAG, "reportException errorMessage = " + exceptionCause + " exception = " + exception);

      StackTraceElement[] stackTraceElements;
      StackTraceElement currInvoker;
      // Without an exception the location is the caller of this method, as in the other overloads.
      if (exception == null) {
        stackTraceElements = (new Exception()).getStackTrace();
        currInvoker = stackTraceElements[1];
      } else {
        // 取异常抛出点
        stackTraceElements = exception.getStackTrace();
        // With an exception, its top frame is where it was thrown rather than where report was
        // called.
        currInvoker = stackTraceElements[0];
      }

      // 当前类
      String className = currInvoker.getClassName();
      // 当前方法
      String methodName = currInvoker.getMethodName();
      // 执行到那一行
      int codeLineNum = currInvoker.getLineNumber();

      ADLog.d(TAG, "className = " + className
          + " methodName = " + methodName
          + " codeLine = " + codeLineNum);

      assembleReport(context, null, -1, null, className, methodName,
          codeLineNum, -1, -1, 0, -1, exceptionCause, exception);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Joins fields as key=value pairs separated by '&', starting with Time; a field is added only
   * when present, meaning strings non-null and non-empty and numbers zero or above. For example
   * codeLine 42, errorCode 3 and a null package give ...&codeLine=42&errorCode=3 with no pkgName
   * pair.
   */
  private static void assembleReport(Context context, String packageName, int versionCode,
                                     String versionName, String className, String methodName,
                                     int codeLineNum, long policyId, int updateFlag,
                                     int errorCode, int subErrorCode, String errorMessage,
                                     Exception exception) {
    StringBuilder fullExceptionMsgSB = new StringBuilder();
    // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
    // threads.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String timeStr = sdf.format(System.currentTimeMillis());
    ADLog.d(TAG, "currentTime = " + timeStr);
    fullExceptionMsgSB.append("Time=").append(timeStr);

    String cusVersionCode = ParamUtils.getMsVersionCode();
    if (!TextUtils.isEmpty(cusVersionCode)) {
      fullExceptionMsgSB.append("&").append("CUSVer=").append(cusVersionCode);
    }

    String deviceId = ParamUtils.getMsDeviceId(context);
    if (!TextUtils.isEmpty(deviceId)) {
      fullExceptionMsgSB.append("&").append("deviceId=").append(deviceId);
    }

    if (packageName != null && !packageName.isEmpty()) {
      fullExceptionMsgSB.append("&").append("pkgName=").append(packageName);
    }
    if (versionCode >= 0) {
      fullExceptionMsgSB.append("&").append("versionCode=").append(versionCode);
    }
    if (versionName != null && !versionName.isEmpty()) {
      fullExceptionMsgSB.append("&").append("verName=").append(versionName);
    }
    if (policyId >= 0) {
      fullExceptionMsgSB.append("&").append("policyId=").append(policyId);
    }
    if (updateFlag >= 0) {
      fullExceptionMsgSB.append("&").append("updateFlag=").append(updateFlag);
    }

    if (className != null && !className.isEmpty()) {
      fullExceptionMsgSB.append("&").append("className=").append(className);
    }
    if (methodName != null && !methodName.isEmpty()) {
      fullExceptionMsgSB.append("&").append("methodName=").append(methodName);
    }
    if (codeLineNum >= 0) {
      fullExceptionMsgSB.append("&").append("codeLine=").append(codeLineNum);
    }

    if (errorCode >= 0) {
      fullExceptionMsgSB.append("&").append("errorCode=").append(errorCode);
    }
    ADLog.d(TAG, "errorCode = " + errorCode);
    // Only these two codes add subErrorCode, and they add it even when negative: errorCode 9 with
    // subErrorCode -1 appends &subErrorCode=-1.
    if ((9 == errorCode) || (14 == errorCode)) {
      ADLog.d(TAG, "has subErrorCode");
      fullExceptionMsgSB.append("&").append("subErrorCode=").append(subErrorCode);
    }
    if (errorMessage != null && !errorMessage.isEmpty()) {
      // Only the message and the stack text are passed through CommonMethod.transferDollarSymbol;
      // other values are appended as they are.
      fullExceptionMsgSB.append("&").append("errorMessage=").append(CommonMethod.transferDollarSymbol(errorMessage));
    }

    if (exception != null) {
      String stackInfo = CommonMethod.getStackInfo(exception);
      if (stackInfo != null) {
        int stackSymbolAmount = stackInfo.length();
        ADLog.d(TAG, "stackSymbolAmount = " + stackSymbolAmount);
        if (stackSymbolAmount != 0) {
          // 堆栈信息长度上限由策略决定，未取到策略时使用默认值
          int maxStackSymbolNum;
          // Read once into a local so the cap uses one value even if a strategy load changes the
          // field meanwhile; while the flag is still -1 before any load, the 2000 default applies.
          int reporterFlag = sReporterFlag;
          if (reporterFlag > 0) {
            // For example flag 4 gives 4 * 1000 - 1000 = 3000 characters kept.
            maxStackSymbolNum = reporterFlag * EACH_STACK_SYMBOL_NUM - EACH_STACK_SYMBOL_NUM;
          } else {
            maxStackSymbolNum = 2000;
          }
          ADLog.d(TAG, "MAX_STACK_SYMBOL_NUM = " + maxStackSymbolNum);
          if (stackSymbolAmount > maxStackSymbolNum) {
            stackInfo = stackInfo.substring(0, maxStackSymbolNum);
          }

          stackInfo = CommonMethod.transferDollarSymbol(stackInfo);
          // The stack text follows a newline and is the last field, so truncation only shortens
          // the tail of the report.
          fullExceptionMsgSB.append("&").append("stackInfo=").append("\n").append(stackInfo);
        }
      }
    }

    String fullExceptionMsg = fullExceptionMsgSB.toString();
    // Everything up to here runs on the caller's thread; the network work is handed to post.
    post(fullExceptionMsg);
  }

  /**
   * Sends the report on a new thread for each call, first loading the strategy if no load has been
   * attempted, then dropping the report when the flag is zero or below.
   */
  private static void post(final String fullExceptionMsg) {
    ADLog.d(TAG, "post fullExceptionMsg = " + fullExceptionMsg);
    if (fullExceptionMsg == null) {
      ADLog.d(TAG, "fullExceptionMsg is null");
      return;
    }

    if (fullExceptionMsg.isEmpty()) {
      ADLog.d(TAG, "fullExceptionMsg is empty");
      return;
    }

    (new Thread(new Runnable() {
      @Override
      public void run() {
        DataOutputStream outputStream = null;
        HttpURLConnection urlConnection = null;
        try {
          int reporterFlag;
          // Holding the class lock makes concurrent posts wait for a single strategy load instead
          // of each starting its own request.
          synchronized (ExceptionReporter.class) {
            if (!sIsStrategyFetched) {
              // 策略尚未加载，先加载一次策略
              ADLog.d(TAG, "strategy not loaded yet, try to load once");
              loadStrategy();
            }

            reporterFlag = sReporterFlag;
            if (reporterFlag <= 0) {
              ADLog.d(TAG, "strategy refuse report exception");
              // Returning inside try still runs the finally block, which finds a null stream and
              // connection and does nothing.
              return;
            }
          }

          URL url = new URL(REPORT_URL);
          urlConnection = (HttpURLConnection) url.openConnection();
          urlConnection.setDoInput(true);
          urlConnection.setDoOutput(true);
          // The flag doubles as the timeout in seconds: flag 5 gives 5000 ms for connect and for
          // read.
          urlConnection.setConnectTimeout(reporterFlag * 1000);
          urlConnection.setReadTimeout(reporterFlag * 1000);
          urlConnection.setRequestMethod("POST");
          urlConnection.setUseCaches(false);
          urlConnection.setInstanceFollowRedirects(false);
          urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          urlConnection.setRequestProperty("Charset", "UTF-8");
          urlConnection.connect();

          outputStream = new DataOutputStream(urlConnection.getOutputStream());
          String content = fullExceptionMsg;
          outputStream.write(content.getBytes("UTF-8"));
          outputStream.flush();

          int responseCode = urlConnection.getResponseCode();
          ADLog.d(TAG, "postException responseCode = " + responseCode);

          // Only 200 and 206 are logged as success; other codes are logged above but not acted on,
          // and the report is not retried.
          if (HttpURLConnection.HTTP_OK == responseCode ||
              HttpURLConnection.HTTP_PARTIAL == responseCode) {
            ADLog.d(TAG, "report success!");
          }
        } catch (MalformedURLException e1) {
          ADLog.d(TAG, "MalformedURLException occurred");
          e1.printStackTrace();
        } catch (IOException e2) {
          ADLog.d(TAG, "IOException occurred");
          e2.printStackTrace();
        } finally {
          if (outputStream != null) {
            try {
              outputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (urlConnection != null) {
            urlConnection.disconnect();
          }
        }
      }
    })).start();
  }

  /**
   * 异步
   */
  public static void refreshStrategy() {
    // Reloads the flag on a new thread without the class lock, so it can overlap a load started by
    // post; whichever load finishes last sets the flag.
    ADLog.d(TAG, "refreshStrategy()");
    (new Thread(new Runnable() {
      @Override
      public void run() {
        loadStrategy();
      }
    })).start();
  }

  /**
   * 同步网络请求，不应该放在ui主线程中执行
   */
  private static void loadStrategy() {
    // Starts from the default flag and replaces it only when the reply is 200 and
    // response.resultCode is 0, using response.isReport; any network or parse failure keeps the
    // default 0.
    URL url;
    HttpURLConnection urlConnection = null;
    InputStream inputStream = null;
    BufferedReader br = null;
    int reportFlag = STRATEGY_DEFAULT_REPORT_FLAG;

    try {
      url = new URL(STRATEGY_URL);
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod("GET");
      urlConnection.setConnectTimeout(6000);
      urlConnection.setReadTimeout(6000);
      urlConnection.setRequestProperty("Accept-Language", "zh-CN");
      urlConnection.setRequestProperty("Referer", url.toString());
      urlConnection.setRequestProperty("Charset", "UTF-8");
      urlConnection.connect();

      int responseCode = urlConnection.getResponseCode();
      ADLog.d(TAG, "getStrategy responseCode = " + responseCode);

      if (200 == responseCode) {
        inputStream = urlConnection.getInputStream();
        br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        StringBuffer response = new StringBuffer();
        while ((line = br.readLine()) != null) {
          response.append(line);
        }
        inputStream.close();
        br.close();

        urlConnection.disconnect();

        ADLog.d(TAG, "response = " + response.toString());

        // Lines were joined without separators, so the JSON is parsed as one line of text.
        JSONObject json = new JSONObject(response.toString());
        if (json != null) {
          JSONObject linkJson = json.optJSONObject("response");

          // 若服务器没有正常给出有效数据则走默认值，此处不作异常上报，
          // 避免请求策略失败而陷入异常上报死循环
          if (linkJson != null && linkJson.getInt("resultCode") == 0) {
            // getInt throws JSONException if isReport is missing, which is caught below and keeps
            // the default.
            reportFlag = linkJson.getInt("isReport");
          }
        }
      }
    } catch (MalformedURLException e1) {
      ADLog.d(TAG, "MalformedURLException occurred");
      e1.printStackTrace();
    } catch (IOException e2) {
      ADLog.d(TAG, "IOException occurred");
      e2.printStackTrace();
    } catch (JSONException e3) {
      ADLog.d(TAG, "JSONException occurred");
      e3.printStackTrace();
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    // Written even after a failure, so a failed load sets the flag to 0 and marks the strategy
    // fetched; later posts then send nothing until refreshStrategy loads a positive flag.
    sReporterFlag = reportFlag;
    sIsStrategyFetched = true;
    ADLog.d(TAG, "sReporterFlag = " + sReporterFlag);
  }

}
