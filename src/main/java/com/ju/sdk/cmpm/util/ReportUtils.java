/*
 * Sends ad monitoring events. These are third-party monitor URLs taken from a policy bean for
 * show, click or skip, plus tracking records passed on to ReportLogHelper. reportThirdMonitorLog
 * turns each non-empty URL into a ReportUrlInfo, and reportToMonitor screens it with
 * checkIsNeedDo. report then uploads it on its own background thread through ADManager, with up to
 * five attempts, and logs a send-result event on success. A Handler on the main thread can remove
 * a URL from the enable map or resend a ReportUrlInfo with the shared common parameters.
 */
package com.ju.sdk.cmpm.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.bean.ReportUrlInfo;
import com.ju.sdk.cmpm.data.ADManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReportUtils {

    private final static String TAG = "ReportUtils";
    private static final int SET_REPORT_ENABLE = 1002; // 设置上报是否有效
    private static final int RETRY_REPORT = 1003; // 重试发送上报
    private static volatile ReportUtils sInstance;
    /**
     * Common parameters that the Handler passes along when it resends a ReportUrlInfo.
     */
    private Map<String, String> mParamMap; //通用参数
    /**
     * Concurrent map of URLs whose report state is tracked. A SET_REPORT_ENABLE message carrying
     * the URL string removes that URL's entry.
     */
    private Map<String, String> mReportEnableMap = new ConcurrentHashMap<String, String>(); // 记录上报状态是否有效
    /**
     * Bound to the main looper, so both message cases run on the UI thread. A resend still uploads
     * on a new thread, because it goes through report.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_REPORT_ENABLE:
                    if (msg.obj instanceof String) {
                        String removeUrl = (String) msg.obj;
                        ADLog.d("ReportUtils", "remove the enable flag" + removeUrl);
                        if (mReportEnableMap.containsKey(removeUrl)) {
                            mReportEnableMap.remove(removeUrl);
                        }
                    }


                    break;

                case RETRY_REPORT:
                    if (msg.obj instanceof ReportUrlInfo) {
                        ReportUrlInfo ruInfo = (ReportUrlInfo) msg.obj;
                        reportToMonitor(ruInfo, mParamMap);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private ReportUtils() {
    }

    /**
     * Double-checked locking on the volatile field creates a single instance lazily, even when the
     * first calls come from several threads.
     */
    public static ReportUtils getInstance() {
        if (sInstance == null) {
            synchronized (ReportUtils.class) {
                if (sInstance == null) {
                    sInstance = new ReportUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends a tracking record with event code 240000 through ReportLogHelper.reportFluentd. Caller
     * fields go in first, then policy ids from the bean when present, then actionType, Result 1
     * and a fresh uuid, which override any caller value under the same keys.
     */
    public void reportFluentd(int iType, PolicyDetailBean bean, Map<String, String> paramsMap) {
        ADLog.d("ReportUtils", "reportFluentd " + getLogType(iType));
        HashMap<String, String> params = new HashMap<>();
        if (paramsMap != null) {
            params.putAll(paramsMap);
        }
        if (bean != null) {
            params.put("adCode", bean.getPid());
            params.put("adpolicyId", bean.getAdpolicyId());
            if (bean.getContentEntityX() != null) {
                params.put("adId", bean.getContentEntityX().getAdid());
            }
        }
        params.put("actionType", String.valueOf(iType));
        params.put("Result", "1");
        params.put("uuid", UUID.randomUUID().toString());
        ReportLogHelper.reportFluentd(JuSDKManager.getInstance().getContext(), "240000", params);

    }

    /**
     * Returns an empty string without making a request when url is null or empty. Otherwise it
     * returns whatever ADManager gives back, which may be null.
     */
    public static String uploadAdLog(String url) {
        String xml = "";
        ADLog.d("ReportUtils", "url is " + url);
        if (!TextUtils.isEmpty(url)) {
            xml = ADManager.getInstance().uploadAdLog(url);
        }
        ADLog.d("ReportUtils", "xml is " + xml);
        return xml;
    }

    /**
     * A failed request (null from ADManager) gives -1, so report() tries again.
     */
    private int reportAdDisplay(ReportUrlInfo ruInfo) {
        // An empty URL yields an empty string rather than null, so it counts as success.
        return uploadAdLog(ruInfo.getUrl()) == null ? -1 : 0;
    }

    /**
     * Uploads one monitor URL on a new thread for each call. The retry count goes up by one per
     * call, not per attempt. Up to five attempts are made with 30-second pauses between them but
     * not after the last, so a URL that keeps failing stops after about two minutes of waiting
     * plus request time. Only a success produces a send-result event, with result 1.
     */
    private void report(final ReportUrlInfo ruInfo, Map<String, String> paramsMap) {
        if (ruInfo == null) {
            return;
        }
        ADLog.d(TAG, "report() url = " + ruInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                ruInfo.setRetryTimes(ruInfo.getRetryTimes() + 1);
                for (int i = 0; i < 5; i++) {
                    result = reportAdDisplay(ruInfo);
                    if (result == 0) {
                        break;
                    } else {
                        if (i < 4) {
                            try {
                                // An interrupt is printed, and the loop goes on to the next
                                // attempt.
                                Thread.sleep(30 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                checkIsNeedDo(ruInfo);
                if (result == 0) {
                    ADLog.d(TAG, "report() ReportUrlInfo result is 0 " + String.valueOf(ruInfo));
                    //上报结果日志
                    ReportLogHelper.reportAdSendResult(JuSDKManager.getInstance().getContext(), ruInfo, 1, paramsMap);
                }
            }
        }).start();
    }

    /**
     * 上报三方监测URL
     */
    public void reportThirdMonitorLog(int iType, PolicyDetailBean bean, Map<String, String> paramsMap) {
        ADLog.d(TAG, "reportThirdMonitorLog()");
        // Nothing is sent without the bean's content entity, because the URL lists, ad id and
        // duration all come from it.
        if (bean == null || bean.getContentEntityX() == null) {
            return;
        }
        List<String> urlList = null;
        // Types 1, 2 and 4 select the show, click and skip monitor URL lists. Any other type,
        // including 3, leaves urlList null, so the method returns after the warning.
        switch (iType) {
            case 1:
                urlList = bean.getContentEntityX().getMonUrl();
                break;
            case 2:
                urlList = bean.getContentEntityX().getClickMonUrl();
                break;
            case 4:
                urlList = bean.getContentEntityX().getSkipMonUrl();
                break;
            default:
                ADLog.w(TAG, "!!!!!ERROR!!!!! reportThirdMonitorLog() iType=" + iType);
                break;
        }
        if (urlList == null || urlList.size() <= 0) {
            return;
        }
        for (int i = 0; i < urlList.size(); i++) {
            if (urlList.get(i) == null || TextUtils.isEmpty(urlList.get(i))) {
                ADLog.e(TAG, "reportDFLog() url is empty");
                continue;
            }
            ReportUrlInfo ruInfo = new ReportUrlInfo();
            ruInfo.setPid(bean.getPid());
            ruInfo.setPackageName(ParamUtils.getMsPackageName());
            ruInfo.setPolicyId(bean.getAdpolicyId());
            try {
                // Duration is optional. An empty value is skipped, and a non-numeric one is
                // printed and ignored, leaving duration unset.
                if (!TextUtils.isEmpty(bean.getContentEntityX().getDur())){
                    ruInfo.setDuration(Integer.parseInt(bean.getContentEntityX().getDur()));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            ruInfo.setAdId(bean.getContentEntityX().getAdid());
            ruInfo.setTime(String.valueOf(AndroidUtil.getUTCTime(JuSDKManager.getInstance().getContext())));
            ruInfo.setUrl(urlList.get(i));
            ruInfo.setType(iType);
            // Replaces the raw URL set just above with the one CommonUtils.assembleSendData builds
            // from paramsMap, and that is the URL uploaded.
            ruInfo.setUrl(CommonUtils.assembleSendData(JuSDKManager.getInstance().getContext(), urlList.get(i), paramsMap));
            //重置次数为0
            ruInfo.setRetryTimes(0);
            ADLog.d(TAG, "reportThirdMonitorLog() ReportUrlInfo is " + ruInfo);
            reportToMonitor(ruInfo, paramsMap);
        }

    }

    /**
     * Returns without sending when checkIsNeedDo returns true. Otherwise it hands the URL to
     * report, which returns at once and works on its own thread.
     */
    private void reportToMonitor(ReportUrlInfo ruInfo, Map<String, String> paramsMap) {
        if (ruInfo == null) {
            ADLog.e(TAG, "reportToMonitor() url is null, so return");
            return;
        }

        //TODO 点击和跳过上报状态处理
        if (checkIsNeedDo(ruInfo)) {
            ADLog.d(TAG, "checkIsNeedDo() true");
            return;
        }
        ADLog.d(TAG, "checkIsNeedDo() false");

        report(ruInfo, paramsMap);
    }

    private boolean checkIsNeedDo(ReportUrlInfo ruInfo) {
        if (ruInfo.getType() == 1){
            return false;
        }else if (ruInfo.getType() == 2){
        }
        return false;
    }

    /**
     * Gives a label for debug logging only: 1 is show, 2 click, 3 play video, 4 skip, and any
     * other value gives an empty string.
     */
    private String getLogType(int iType) {
        String mType = "";
        switch (iType) {
            case 1:
                mType = "show()";
                break;
            case 2:
                mType = "click()";
                break;
            case 3:
                mType = "play video()";
                break;
            case 4:
                mType = "skip()";
                break;
            default:
                break;
        }
        return mType;
    }
}
