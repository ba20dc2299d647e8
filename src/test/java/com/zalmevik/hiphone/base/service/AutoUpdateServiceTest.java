/*
 * Drives the auto-update path end to end against a StoreServer started once for the class. The
 * test installs a package, reports Wi-Fi, and sends the store to the background through the
 * settings screen. It then turns the screen off and advances the main-looper clock past an hour.
 * Finally it waits until a download task exists for that package and checks its session id.
 */
package com.zalmevik.hiphone.base.service;

import static com.zalmevik.hiphone.appstore.AppTestSupport.consented;
import static com.zalmevik.hiphone.appstore.AppTestSupport.downloadTaskOf;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.setWifiNetwork;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.activity.SettingsActivity;
import com.zalmevik.hiphone.base.util.MyAppLifecycleObserver;
import com.zalmevik.hitv.download.bean.DownloadTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * With the store in the background on Wi-Fi, the screen going off schedules the
 * auto-update check, which downloads the update of an installed app.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AutoUpdateServiceTest {

	/**
	 * Started before the class's test and stopped after it.
	 */
	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStoreServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void theScreenGoingOffWithTheStoreInTheBackgroundDownloadsTheUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Settings and singletons are prepared for this Application before any screen is built.
		consented(app);
		freshSingletons(app);
		// Android starts the manifest's providers with the process; Robolectric leaves them to the test.
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
		// The installed app whose update is expected; downloadTaskOf later looks it up by this
		// package name.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.weather";
		installed.versionName = "3.0";
		installed.setLongVersionCode(30);
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		installed.applicationInfo.publicSourceDir = "/data/app/com.example.weather/base.apk";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Wi-Fi is set and then announced with a connectivity broadcast so that receivers see the
		// change.
		setWifiNetwork();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Taking the activity through pause and stop moves the process to the background; after a
		// second of running, the lifecycle observer must report the app as not visible.
		Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop();
		runFor(1000);
		assertFalse(MyAppLifecycleObserver.mAppVisiable);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Advancing 61 minutes of main-looper time runs work scheduled up to an hour after
		// screen-off without waiting that long in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
		// Polls in real time for up to 20 s until a task for the package appears.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return downloadTaskOf("com.example.weather") != null;
			}
		}, 20000);
		DownloadTask task = downloadTaskOf("com.example.weather");
		// The session id that the server's offer carries for this app, as this test expects it.
		assertEquals("40", task.getSessionId());
	}
}
