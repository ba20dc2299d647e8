package com.zalmevik.hiphone.base.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;


import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.dao.AppStoreDaoHandler;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DownloadEnvironmentService;
import com.zalmevik.cde.store.service.HitvServiceCommService;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Job 25: the recovery page (ManageActivity with KEY_TYPE 2) lists the preinstalled APKs of
 * /system/preload whose app is gone; this machine has none, so only the empty page can be run.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentManageAppRecoveryTest {

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StoreServer.start();
		server.useAsTrustStore();
		server.pointAppHere();
		setStatic(HiAppStore.class, "sDomainMap", new HashMap<String, String>());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * A user who accepted the network notice and granted the permissions on an earlier start; the
	 * engine, notification and service singletons that an earlier test's Application left behind
	 * are made again for this one.
	 */
	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingUtils.setNeedShowNetNotice(app, false);
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		HiAppStore.isSafe = true;
		setStatic(AppStoreServiceHandler.class, "instance", null);
		setStatic(AppStoreDaoHandler.class, "instance", null);
		setStatic(HiCommonService.class, "sInstance", null);
		HiCommonService.getInstance(app, new HitvServiceCommService(1), new DownloadEnvironmentService());
		setStatic(UtilTools.class, "isInit", false);
		setStatic(UtilTools.class, "appDownloadPath", "");
		UtilTools.initDownloadTask(app);
		setStatic(DownloadNotificationManager.class, "sInstance", null);
		DownloadNotificationManager.getInstance(app).init();
		HiAppBaseStore.MOBILE_STATUS = false;
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
		setStatic(FileProvider.class, "sCache", new HashMap<String, Object>());
	}

	@Test
	public void withoutPreloadedApksThePageSaysThereIsNothingToRecover() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageActivity.class);
		intent.putExtra("KEY_TYPE", ManageActivity.POSITION_INDEX_RECOVERY);
		final FragmentActivity manage = Robolectric.buildActivity(ManageActivity.class, intent).setup().get();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return manage.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE;
			}
		}, 10000);
		assertEquals(View.VISIBLE, manage.findViewById(R.id.fragment_manage_recovery_no_app_prompt).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.fragment_manage_recovery_list).getVisibility());
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void runUntil(Callable<Boolean> done, long timeoutMillis) throws Exception {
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

	private static void runFor(long millis) throws Exception {
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return false;
			}
		}, millis);
	}
}
