/*
 * Coordinates ad-policy requests for callers. It first obtains position info through the
 * repository, from cache or network, then refuses the request while CommonUtils reports the pid
 * inside the net-space time window, and otherwise asks the repository for the ad policy. Results
 * reach the caller's listener through a handler bound to the main looper, and failures are also
 * sent to ReportLogHelper. The lazily created singleton builds that handler and the repository,
 * and initialises report logging once from the context held by JuSDKManager. Download-URL and
 * ad-log upload calls are synchronous pass-throughs that swallow exceptions and return null.
 */
package com.ju.sdk.cmpm.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ju.sdk.cmpm.JuSDKManager;
import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.DownloadResponse;
import com.ju.sdk.cmpm.bean.PositionInfoBean;
import com.ju.sdk.cmpm.listener.GetAdPolicyListener;
import com.ju.sdk.cmpm.listener.GetPositionInfoListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonUtils;
import com.ju.sdk.cmpm.util.DateUtil;
import com.ju.sdk.cmpm.util.ParamUtils;
import com.ju.sdk.cmpm.util.ReportLogHelper;

public class ADManager {
    private static final String TAG = "ADManager";
    private Handler mHandler;

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile ADManager sInstance;
    private ADRepository mADRepository;

    /**
     * The constructor runs only when the instance is first created, so init and its report-log
     * setup happen once per process.
     */
    public static ADManager getInstance() {
        if (sInstance == null) {
            synchronized (ADManager.class) {
                if (sInstance == null) {
                    sInstance = new ADManager();
                }
            }
        }
        return sInstance;
    }

    private ADManager() {
        // Bound to the main looper so listener callbacks run on the UI thread, even though
        // repository callbacks arrive on OkHttp worker threads.
        mHandler = new Handler(Looper.getMainLooper());
        mADRepository = new ADRepository();

        init();
    }

    /**
     * Asynchronous: returns at once and delivers the outcome only through the listener. A null
     * listener ends the call silently, with no request and no failure report. Position info must
     * be obtained before any ad-policy request is sent.
     */
    public void getAdPolicy(final String pid, final String blockedCategories,
                            final int width, final int height,
                            final Context context, final GetAdPolicyListener listener) {
        ADLog.d(TAG, "getAdPolicy()");
        if (listener == null) {
            ADLog.e(TAG, "listener is null");
            return;
        }
        if (mADRepository == null) {
            ADLog.e(TAG, "mADRepository is null");
            handleListenerOnUIThread(listener, false, "mADRepository is null", null, pid);
            return;
        }

        mADRepository.getPositionInfo(context, new GetPositionInfoListener() {
            @Override
            public void onSuccess(PositionInfoBean positionInfoBean) {
                ADLog.d(TAG, "getPositionInfo onSuccess");
                // 在指定时间区间内,不获取
                if (CommonUtils.isWithinNetSpaceTime(pid, context)) {
                    ADLog.e(TAG, "within net time space, so do not show ad");
                    handleListenerOnUIThread(listener, false, "within net time space", null, pid);
                    return;
                }

                // Reached only when position info is available and the pid is outside its
                // net-space window.
                beginGetAdPolicy(pid, blockedCategories, width, height, context, listener);
            }

            @Override
            public void onFail(String errorMsg) {
                ADLog.e(TAG, errorMsg);
                // A position-info failure ends the request here, so no ad-policy request is made.
                handleListenerOnUIThread(listener, false, errorMsg, null, pid);
            }
        });
    }

    /**
     * Blocks the calling thread, because HttpImpl executes this request synchronously. Returns
     * null when the request throws or when HttpImpl rejects the response.
     */
    public DownloadResponse getDownloadUrl(final String url) {
        ADLog.i(TAG, "getDownloadUrl() url = " + url);

        DownloadResponse info = null;
        try {
            info = mADRepository.getDownloadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Sends the given URL unchanged, with ParamUtils' user agent. Returns the response body text,
     * or null if anything throws.
     */
    public String uploadAdLog(final String url) {
        String result = null;

        try {
            result = mADRepository.uploadAdLog(url, ParamUtils.getMsUa()); // 直接将URL上传即可
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void clearPositionInfo(Context context) {
        mADRepository.clearPositionInfo(context);
    }

    /**
     * Report logging is initialised only when a device id is available. Without one, only an error
     * is logged.
     */
    private void init() {
        // init report log
        if (!TextUtils.isEmpty(ParamUtils.getMsDeviceId(JuSDKManager.getInstance().getContext()))) {
            ReportLogHelper.initReportLogHelper(JuSDKManager.getInstance().getContext(),
                    ParamUtils.getMsDeviceId(JuSDKManager.getInstance().getContext()), ParamUtils.getMsVersionCode(), "REPORT_APP_ID_PLACEHOLDER");
        } else {
            ADLog.e(TAG, "deviceId is null");
        }
    }

    private void beginGetAdPolicy(final String pid, String blockedCategories,
                                  int width, int height,
                                  Context context, final GetAdPolicyListener listener) {
        ADLog.d(TAG, "beginGetAdPolicy");
        // Taken before the request starts, so the reported method-call time span covers the whole
        // network round trip.
        final String mTimeStart = DateUtil.getTimeOfNow();
        mADRepository.getAdPolicy(pid, blockedCategories, width, height, context, new GetAdPolicyListener() {
            @Override
            public void onSuccess(AdPolicyBean adInfo) {
                ADLog.d(TAG, "beginGetAdPolicy onSuccess");
                // The listener post is queued before the method-call report is sent.
                handleListenerOnUIThread(listener, true, null, adInfo, pid);
                ReportLogHelper.reportMethodCall(pid, mTimeStart, DateUtil.getTimeOfNow(), true, "");
            }

            @Override
            public void onFail(String errorMsg) {
                ADLog.e(TAG, errorMsg);
                handleListenerOnUIThread(listener, false, errorMsg, null, pid);
                ReportLogHelper.reportMethodCall(pid, mTimeStart, DateUtil.getTimeOfNow(), false, errorMsg);
            }
        });
    }

    /**
     * Posts the success or failure callback to the main thread. The exception report for a failure
     * runs right away on the calling thread, whether or not the post happened, and carries the
     * error message with the pid.
     */
    private void handleListenerOnUIThread(final GetAdPolicyListener listener,
                                          final boolean isSuccess, final String errorMsg,
                                          final AdPolicyBean adInfo, final String pid) {
        if (mHandler != null && listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        listener.onSuccess(adInfo);
                    } else {
                        listener.onFail(errorMsg);
                    }
                }
            });
        }

        // 上报异常栈
        if (!isSuccess) {
            ReportLogHelper.reportExceptionLog(errorMsg, pid);
        }
    }
}
