package com.zalmevik.hiphone.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.dao.AppStoreDaoHandler;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DownloadEnvironmentService;
import com.zalmevik.cde.store.service.HitvServiceCommService;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.util.HiCommonService;

import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the job tests share: the stand-in store server the app is pointed at, a user who accepted the
 * network notice and the permissions on an earlier start, the process-wide singletons that an earlier
 * test's Application left behind made again, and waiting for the app's threads while the main looper
 * runs in step with the clock.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the stand-in store server, makes the JVM trust it and points the app's domains at it. */
	public static StoreServer startStoreServer() throws Exception {
		StoreServer server = StoreServer.start();
		server.useAsTrustStore();
		server.pointAppHere();
		setStatic(HiAppStore.class, "sDomainMap", new HashMap<String, String>());
		return server;
	}

	/** A user who accepted the network notice and granted every permission that the app asks for. */
	public static void consented(Application app) throws Exception {
		SettingUtils.setNeedShowNetNotice(app, false);
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		HiAppStore.isSafe = true;
	}

	/** Makes the service, download engine and notification singletons again for this test's Application. */
	public static void freshSingletons(Application app) throws Exception {
		setStatic(AppStoreServiceHandler.class, "instance", null);
		setStatic(AppStoreDaoHandler.class, "instance", null);
		setStatic(HiCommonService.class, "sInstance", null);
		HiCommonService.getInstance(app, new HitvServiceCommService(1), new DownloadEnvironmentService());
		setStatic(UtilTools.class, "isInit", false);
		setStatic(UtilTools.class, "appDownloadPath", "");
		UtilTools.initDownloadTask(app);
		setStatic(DownloadNotificationManager.class, "sInstance", null);
		DownloadNotificationManager.getInstance(app).init();
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
		setStatic(FileProvider.class, "sCache", new HashMap<String, Object>());
	}

	public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper in step with the clock until the condition holds; fails after 20 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, 20000);
	}

	public static void waitFor(Callable<Boolean> done, long timeoutMillis) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + timeoutMillis;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Runs the main looper in step with the clock for this long. */
	public static void runFor(long millis) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + millis;
		shadowOf(Looper.getMainLooper()).idle();
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Runs the main looper, its clock following real time, until done or the timeout; does not fail. */
	public static void runUntil(Callable<Boolean> done, long timeoutMillis) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + timeoutMillis;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	private static volatile Throwable crash;

	/** A thread of the app that fails from now on leaves its error for waitForNoCrash instead of ending the process. */
	public static void catchCrashes() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				crash = e;
			}
		});
	}

	/** As waitFor, but fails at once when a thread of the app failed since catchCrashes(). */
	public static void waitForNoCrash(Callable<Boolean> done) throws Exception {
		waitForNoCrash(done, 20000);
	}

	public static void waitForNoCrash(final Callable<Boolean> done, long timeoutMillis) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (done.call()) {
					return true;
				}
				if (crash != null) {
					throw new AssertionError("a thread of the app failed", crash);
				}
				return false;
			}
		}, timeoutMillis);
	}

	/** The shown text view with this text under a view, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String t = ((TextView) view).getText().toString().trim();
			if (t.length() > 0) {
				out.add(t);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
