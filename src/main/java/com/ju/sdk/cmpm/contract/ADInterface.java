/*
 * Groups the contracts that the ad managers implement, one nested interface per ad format: splash,
 * feed and lock screen. Each load method takes an app id and a code id plus a listener that
 * receives the result later, not as a return value. FeedAdManager implements the feed contract and
 * passes the app id and code id on to a policy lookup before any ad source is chosen.
 */
package com.ju.sdk.cmpm.contract;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ju.sdk.cmpm.bean.LockScreenAdBean;
import com.ju.sdk.cmpm.listener.JuFeedAdListener;
import com.ju.sdk.cmpm.listener.JuLockScreenAdListener;
import com.ju.sdk.cmpm.listener.JuMultipleFeedAdListener;
import com.ju.sdk.cmpm.listener.JuSplashAdListener;

public class ADInterface {

    public interface SplashAdContract {

        void loadSplashAd(Context context,
                          String appId, String codeId,
                          RelativeLayout container,
                          JuSplashAdListener splashAdListener);

        /**
         * Adjusts the skip countdown shown over a splash ad; pauseCountdown stops it.
         */
        void setCountDownUi(int countdown, int tvSkin);

        void pauseCountdown();
    }

    public interface FeedAdContract {

        void loadFeedAd(Context context,
                        String appId, String codeId,
                        int feedType,
                        JuFeedAdListener feedAdListener);

        /**
         * adSize is how many ad views the caller wants at once. FeedAdManager passes it to the
         * source loader, while its single-ad load passes 0.
         */
        void loadMultipleFeedAd(Context context,
                                String appId, String codeId,
                                int feedType,
                                int adSize,
                                JuMultipleFeedAdListener feedAdListener);
    }

    public interface LockScreenAdContract {

        void loadLockScreenAd(Context context,
                              String appId, String codeId,
                              JuLockScreenAdListener lockScreenAdListener);

        /**
         * Sends an event report for a lock screen ad of the given type, with the result going to
         * the same listener type used for loading.
         */
        void logReport(Context context,
                       String deviceId, String eventType,
                       LockScreenAdBean lockScreenAdBean,
                       int lockScreenAdType,
                       JuLockScreenAdListener lockScreenAdListener);

    }

}
