/*
 * Runs the ad SDK through its public contracts against a local AdServer on each test. setUp starts
 * the server, publishes the address start() returns under AdServer.PROPERTY, gives the emulated
 * device an ANDROID_ID, and initialises JuSDKManager with a ParamBean and an image loader that
 * downloads over HTTP. Ads load off the test thread, so waitFor polls: idle the main looper, check
 * a listener field, sleep, with a 15 s deadline. The listeners only record their callbacks, and
 * the server records every ad request, so tests can assert both what the app was told and how many
 * requests went out. putPositionParam and setAdAvailable shape the server's answers before a load.
 */
package com.ju.sdk.cmpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ju.sdk.cmpm.bean.LockScreenAdBean;
import com.ju.sdk.cmpm.bean.ParamBean;
import com.ju.sdk.cmpm.contract.ADGlideCallBack;
import com.ju.sdk.cmpm.contract.ADGlideListener;
import com.ju.sdk.cmpm.contract.ADInterface;
import com.ju.sdk.cmpm.contract.lock.LockScreenAdManager;
import com.ju.sdk.cmpm.listener.JuFeedAdListener;
import com.ju.sdk.cmpm.listener.JuLockScreenAdListener;
import com.ju.sdk.cmpm.listener.JuMultipleFeedAdListener;
import com.ju.sdk.cmpm.listener.JuSplashAdListener;
import com.ju.sdk.cmpm.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The ad SDK as the app uses it (init, then the splash, feed and lock-screen contracts), against the ad server
 * stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JuSDKManagerTest {
    /**
     * Sent as the impression pid of the splash request and used as the prefix of per-position keys
     * such as "ad_mob_op:spaceTime".
     */
    private static final String SPLASH_PID = "ad_mob_op";
    private static final String APP_ID = "appstore";

    private AdServer mServer;
    private Application mApp;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = new AdServer();
        // The property is set before init and cleared in tearDown, so each test's server address
        // does not leak into the next.
        System.setProperty(AdServer.PROPERTY, mServer.start());
        mApp = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID; Robolectric starts without one.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        // The package name comes from the Robolectric application so it matches the context handed
        // to init.
        ParamBean bean = new ParamBean();
        bean.setAppKey("key");
        bean.setAppSecret("secret");
        bean.setPackageName(mApp.getPackageName());
        bean.setVersionName("1.0");
        bean.setVersionCode("1");
        bean.setAppName("store");
        // HttpImageLoader makes ad images real downloads from the local server, so a missing or
        // undecodable image reaches the SDK as a load failure.
        JuSDKManager.getInstance().init(mApp, bean, new HttpImageLoader());

        // setup() takes the activity through create, start and resume, so views set as its content
        // are attached.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(AdServer.PROPERTY);
        mServer.stop();
    }

    @Test
    public void splashShowsTheServersAdAndIsDismissedWhenTheCountdownEnds() throws Exception {
        // Each load gets a fresh container set as the activity's content; the splash adds its
        // views inside it.
        RelativeLayout container = container();
        final SplashListener listener = new SplashListener();

        JuSDKManager.getInstance().getSplashAdContract(0)
                .loadSplashAd(mActivity, SPLASH_PID, APP_ID, container, listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.shown;
            }
        });

        assertNull(listener.failure);
        // A drawable on the splash background image means HttpImageLoader fetched and decoded the
        // server's image.
        ImageView image = (ImageView) container.findViewById(R.id.image_mobile_bg);
        assertNotNull("the ad image is loaded from the server", image.getDrawable());
        // Reads the pid from the first impression of the first recorded request, which shows the
        // position id reached the server.
        assertEquals(SPLASH_PID, mServer.getAdRequests().get(0).getImp(0).getPid());
        assertFalse(listener.dismissed);

        // Advancing the main looper's clock by 6 s runs the 5 s countdown's posted steps without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("dismissed once the 5 s countdown ran out", listener.dismissed);
    }

    @Test
    public void splashFailsWhenTheServerHasNoAd() throws Exception {
        // With no ad on offer the SDK reports a failure and adds nothing to the container, as the
        // child count checks.
        mServer.setAdAvailable(false);
        RelativeLayout container = container();
        final SplashListener listener = new SplashListener();

        JuSDKManager.getInstance().getSplashAdContract(0)
                .loadSplashAd(mActivity, SPLASH_PID, APP_ID, container, listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.failure != null;
            }
        });

        assertFalse(listener.shown);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void splashFailsWhenTheAdServerCannotBeReached() throws Exception {
        // Stopping the server before the load makes the ad request fail to connect, which must
        // surface as onAdFail.
        mServer.stop();
        final SplashListener listener = new SplashListener();

        JuSDKManager.getInstance().getSplashAdContract(0)
                .loadSplashAd(mActivity, SPLASH_PID, APP_ID, container(), listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.failure != null;
            }
        });

        assertFalse(listener.shown);
    }

    @Test
    public void aSecondSplashWithinThePositionsSpaceTimeIsNotRequested() throws Exception {
        // 3600 s is one hour; the thirty-day variant uses 30 × 86 400 = 2 592 000 s, so the check
        // holds for long windows too.
        assertSecondSplashIsNotRequestedWithinSpaceTime("3600");
    }

    @Test
    public void noAdIsRequestedWithinTheNetSpaceTimeAfterTheFirstConnection() throws Exception {
        assertNoAdIsRequestedWithinNetSpaceTime("3600");
    }

    @Test
    public void noAdIsRequestedWithinANetSpaceTimeOfThirtyDays() throws Exception {
        assertNoAdIsRequestedWithinNetSpaceTime("2592000");
    }

    @Test
    public void aSecondSplashWithinASpaceTimeOfThirtyDaysIsNotRequested() throws Exception {
        assertSecondSplashIsNotRequestedWithinSpaceTime("2592000");
    }

    private void assertSecondSplashIsNotRequestedWithinSpaceTime(String seconds) throws Exception {
        // Within this many seconds after a shown splash on the position, a second splash must be
        // refused without a new request.
        mServer.putPositionParam(SPLASH_PID + ":spaceTime", seconds);
        final SplashListener first = new SplashListener();
        JuSDKManager.getInstance().getSplashAdContract(0)
                .loadSplashAd(mActivity, SPLASH_PID, APP_ID, container(), first);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.shown;
            }
        });

        // This load is not awaited: the failure is asserted as soon as loadSplashAd returns, so
        // the refusal has to be reported synchronously, and the request count stays at 1.
        SplashListener second = new SplashListener();
        JuSDKManager.getInstance().getSplashAdContract(0)
                .loadSplashAd(mActivity, SPLASH_PID, APP_ID, container(), second);

        assertNotNull(second.failure);
        assertFalse(second.shown);
        assertEquals(1, mServer.getAdRequests().size());
    }

    private void assertNoAdIsRequestedWithinNetSpaceTime(String seconds) throws Exception {
        // netSpaceTime blocks ads for the window after the first connection, so even this first
        // splash load sends no ad request.
        mServer.putPositionParam(SPLASH_PID + ":netSpaceTime", seconds);
        final SplashListener listener = new SplashListener();

        JuSDKManager.getInstance().getSplashAdContract(0)
                .loadSplashAd(mActivity, SPLASH_PID, APP_ID, container(), listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting on either outcome makes a wrongly shown ad end the wait and fail at the
                // assertion instead of timing out.
                return listener.failure != null || listener.shown;
            }
        });

        assertFalse(listener.shown);
        assertTrue(mServer.getAdRequests().isEmpty());
    }

    @Test
    public void feedHandsTheListenerAViewOfTheServersAd() throws Exception {
        final FeedListener listener = new FeedListener();

        // Type 3 is a feed type the SDK builds a view for; type 7 in feedOfAnUnknownTypeFails is
        // not.
        JuSDKManager.getInstance().getFeedAdContract().loadFeedAd(mActivity, "ad_mob_feedztyw", APP_ID, 3, listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.view != null || listener.failure != null;
            }
        });

        assertNull(listener.failure);
        // The feed view's title and content text views carry the server's ad title and description
        // unchanged.
        assertEquals(AdServer.AD_TITLE, ((TextView) listener.view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(AdServer.AD_DESCRIPTION,
                ((TextView) listener.view.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void multipleFeedHandsTheListenerTheServersAdsInAList() throws Exception {
        final MultipleFeedListener listener = new MultipleFeedListener();

        JuSDKManager.getInstance().getFeedAdContract()
                .loadMultipleFeedAd(mActivity, "ad_mob_feedzt", APP_ID, 1, 1, listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.views != null || listener.failure != null;
            }
        });

        assertNull(listener.failure);
        // One view comes back for the one ad the server returns in this request.
        assertEquals(1, listener.views.size());
        assertEquals(AdServer.AD_TITLE,
                ((TextView) listener.views.get(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void feedOfAnUnknownTypeFails() throws Exception {
        final FeedListener listener = new FeedListener();

        // The wait ends on either callback, but only the absence of a view is asserted.
        JuSDKManager.getInstance().getFeedAdContract().loadFeedAd(mActivity, "ad_mob_feedzt", APP_ID, 7, listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.view != null || listener.failure != null;
            }
        });

        assertNull(listener.view);
    }

    @Test
    public void lockScreenRegistersForScreenOnAndOffAndReactsToThem() throws Exception {
        // Merely obtaining the lock-screen contract registers receivers for screen off and on,
        // checked before any load.
        final ADInterface.LockScreenAdContract lock = JuSDKManager.getInstance().getLockScreenAdContract();
        assertTrue(shadowOf(mApp).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(shadowOf(mApp).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));

        final LockListener listener = new LockListener();
        lock.loadLockScreenAd(mApp, APP_ID, "lock", listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.deliveries.size() == 1;
            }
        });
        LockScreenAdBean ad = listener.deliveries.get(0).get(0);
        assertEquals(AdServer.POLICY_ID, ad.getPolicyId());
        // The image URL is built from the server's base URL, so the SDK keeps the address it was
        // given.
        assertEquals(mServer.getBaseUrl() + "/img/ad.png", ad.getContentEntityX().getUrl());

        // The first report after creation prefetches the next ad without handing it over.
        lock.logReport(mApp, "device", "show", ad, 0, listener);
        // logReport records the policy id in the report map before it returns.
        assertTrue(LockScreenAdManager.getInstance().getReportPolicyMap().containsKey(AdServer.POLICY_ID));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The prefetch shows as a second ad request, while the listener still holds only
                // the first delivery.
                return mServer.getAdRequests().size() == 2;
            }
        });
        assertEquals(1, listener.deliveries.size());

        // Screen off hands over the prefetched ad.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Repeating the broadcast on every poll until a second delivery appears keeps the
                // test from depending on when the prefetch finishes.
                mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                shadowOf(Looper.getMainLooper()).idle();
                return listener.deliveries.size() >= 2;
            }
        });
        assertEquals(AdServer.POLICY_ID, listener.deliveries.get(1).get(0).getPolicyId());

        // Screen on forgets which policies were reported.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The report map is empty right after screen on, once the looper has delivered the
        // broadcast.
        assertTrue(LockScreenAdManager.getInstance().getReportPolicyMap().isEmpty());
    }

    private RelativeLayout container() {
        RelativeLayout container = new RelativeLayout(mActivity);
        // Replacing the activity content detaches any container from an earlier load in the same
        // test.
        mActivity.setContentView(container);
        return container;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Real-time deadline of 15 s; fail throws an AssertionError, which is what ends the loop
        // on timeout.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before each check runs callbacks the SDK posted to the main looper; the 20 ms
            // sleep gives background threads time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Loads images over HTTP, as the app's Glide loader does.
     */
    private static class HttpImageLoader implements ADGlideListener {

        @Override
        public void loadImageView(Context context, ImageView imageView, String imagUrl, int placeholder, int defaultImage) {
            // On a failed fetch this variant leaves the image view unchanged; placeholder and
            // default image are not used.
            Bitmap bitmap = fetch(imagUrl);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void loadImageView(Context context, ImageView imageView, String imagUrl, ADGlideCallBack callBack) {
            Bitmap bitmap = fetch(imagUrl);
            // The callback variant reports a failed fetch through onLoadFailed so the SDK can
            // treat the ad as failed.
            if (bitmap == null) {
                callBack.onLoadFailed();
                return;
            }
            // The drawable uses the context's resources for density, while the callback gets the
            // bitmap's pixel width and height.
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            imageView.setImageDrawable(drawable);
            callBack.onResourceReady(drawable, bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * Reads the whole body in 4 KiB chunks into memory and decodes it; any exception,
         * including the IOException getInputStream throws for an HTTP error status, gives null,
         * and decodeByteArray also returns null for bytes it cannot decode.
         */
        private static Bitmap fetch(String url) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                byte[] bytes = out.toByteArray();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static class SplashListener implements JuSplashAdListener {
        /**
         * Volatile so values written by callbacks on another thread are seen by the polling test
         * thread.
         */
        volatile boolean shown;
        volatile boolean dismissed;
        volatile String failure;

        @Override
        public void onAdFail(String message) {
            failure = message;
        }

        @Override
        public void onAdShow() {
            shown = true;
        }

        @Override
        public void onAdDismissed() {
            dismissed = true;
        }

        @Override
        public void onAdClicked() {
        }
    }

    private static class FeedListener implements JuFeedAdListener {
        volatile View view;
        volatile String failure;

        @Override
        public void onSuccess(View juFeedView) {
            view = juFeedView;
        }

        @Override
        public void onFail(String message) {
            failure = message;
        }

        @Override
        public void onDislikeClick() {
        }
    }

    private static class MultipleFeedListener implements JuMultipleFeedAdListener {
        volatile List<View> views;
        volatile String failure;

        @Override
        public void onSuccess(List<View> list) {
            // Copying keeps later changes to the SDK's own list from altering what the test
            // asserts.
            views = new ArrayList<>(list);
        }

        @Override
        public void onFail(String message) {
            failure = message;
        }

        @Override
        public void onDislikeClick() {
        }
    }

    private static class LockListener implements JuLockScreenAdListener {
        /**
         * One entry per onAdSuccess, in order, so the first delivery and the one after screen off
         * can be told apart.
         */
        final List<List<LockScreenAdBean>> deliveries = new ArrayList<>();

        @Override
        public void onAdSuccess(List<LockScreenAdBean> list) {
            deliveries.add(list);
        }

        @Override
        public void onAdFail(String message) {
        }
    }
}
