/*
 * Combines the preference cache in SPImpl with the network source in HttpImpl. Position info is
 * served from the cache while CommonUtils judges its saved timestamp valid. An expired entry is
 * cleared and fetched again, and a cache failure also falls through to the network, whose result
 * is saved before the listener hears of it. The remaining methods forward straight to HttpImpl or
 * SPImpl, and every callback tolerates a null listener.
 */
package com.ju.sdk.cmpm.data;

import android.content.Context;

import com.ju.sdk.cmpm.bean.AdPolicyBean;
import com.ju.sdk.cmpm.bean.DownloadResponse;
import com.ju.sdk.cmpm.bean.PositionInfoBean;
import com.ju.sdk.cmpm.data.impl.HttpImpl;
import com.ju.sdk.cmpm.data.impl.SPImpl;
import com.ju.sdk.cmpm.listener.GetAdPolicyListener;
import com.ju.sdk.cmpm.listener.GetPositionInfoListener;
import com.ju.sdk.cmpm.util.ADLog;
import com.ju.sdk.cmpm.util.CommonUtils;

public class ADRepository {
    private static final String TAG = "ADRepository";

    /**
     * Pure relay: callbacks run on whatever thread HttpImpl calls back on, and only a null
     * listener is guarded.
     */
    public void getAdPolicy(String pid, String blockedCategories, int width, int height, Context context, final GetAdPolicyListener listener) {
        HttpImpl.getInstance().getAdPolicy(pid, blockedCategories, width, height, context, new GetAdPolicyListener() {
            @Override
            public void onSuccess(AdPolicyBean adInfo) {
                if (listener != null) {
                    listener.onSuccess(adInfo);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (listener != null) {
                    listener.onFail(errorMsg);
                }
            }
        });
    }

    public void getPositionInfo(final Context context, final GetPositionInfoListener listener) {
        SPImpl.getInstance().getPositionInfo(context, new GetPositionInfoListener() {
            @Override
            public void onSuccess(PositionInfoBean positionInfoBean) {
                // Validity depends only on when the entry was saved, not on its content. The
                // stored date is 0 when nothing was ever saved.
                boolean isPositionInfoValid = CommonUtils.isPositionInfoValid(SPImpl.getInstance().getLastPositionInfoDate(context));
                ADLog.d(TAG, "isPositionInfoValid = " + isPositionInfoValid);
                if (isPositionInfoValid) {
                    if (listener != null) {
                        listener.onSuccess(positionInfoBean);
                    }
                } else {
                    // 缓存已过期, 重新从服务器获取
                    SPImpl.getInstance().clearPositionInfo(context);
                    // The clear above runs first, so if this fetch fails no expired entry is left,
                    // and the next call goes to the network again.
                    getHttpPositionInfo(context, listener);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                // The cache was empty or could not be parsed, so the network is the only source.
                getHttpPositionInfo(context, listener);
            }
        });
    }

    public String uploadAdLog(String url, String userAgent) {
        return HttpImpl.getInstance().uploadAdLog(url, userAgent);
    }

    public DownloadResponse getDownloadUrl(String url) {
        return HttpImpl.getInstance().getDownloadUrl(url);
    }

    public void clearPositionInfo(Context context) {
        SPImpl.getInstance().clearPositionInfo(context);
    }

    /**
     * Saves the fetched bean before notifying the listener. The save also writes a new timestamp,
     * which restarts the validity window checked in getPositionInfo.
     */
    private void getHttpPositionInfo(final Context context, final GetPositionInfoListener listener) {
        HttpImpl.getInstance().getPositionInfo(context, new GetPositionInfoListener() {
            @Override
            public void onSuccess(PositionInfoBean positionInfoBean) {
                SPImpl.getInstance().savePositionInfo(context, positionInfoBean);
                if (listener != null) {
                    listener.onSuccess(positionInfoBean);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                if (listener != null) {
                    listener.onFail(errorMsg);
                }
            }
        });
    }
}
