package com.zalmevik.hiphone.base.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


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
import com.zalmevik.hiphone.base.util.SortComparator;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job 24: the uninstall page (ManageActivity with KEY_TYPE 1): the user's apps sorted by install
 * time, size or name, and the uninstall of one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentManageUninstallTest {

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

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sortsByTimeSizeAndNameAndUninstallsThroughTheSystem() throws Exception {
		install("com.example.weather", "天气通", 3, 1000);
		install("com.example.music", "Music", 1, 2000);
		install("com.example.shop", "阿里", 2, 3000);
		SettingUtils.setUninstallSortType(RuntimeEnvironment.getApplication(), SortComparator.SORT_TYPE_TIME);
		final FragmentActivity manage = openManage(ManageActivity.POSITION_INDEX_UNINSTALL);
		waitForOrder(manage, "Music", "阿里", "天气通");

		manage.findViewById(R.id.app_detail_top_bar_btn_sort).performClick();
		manage.findViewById(R.id.ll_uninstall_sort_size).performClick();
		waitForOrder(manage, "阿里", "Music", "天气通");

		manage.findViewById(R.id.app_detail_top_bar_btn_sort).performClick();
		manage.findViewById(R.id.ll_uninstall_sort_name).performClick();
		waitForOrder(manage, "阿里", "Music", "天气通");
		assertEquals(SortComparator.SORT_TYPE_NAME, SettingUtils.getUninstallSortType(manage));

		HiAppBaseStore.UNINSTALLPERMISSION = PackageManager.PERMISSION_DENIED;
		View music = rowNamed(manage, "Music");
		music.findViewById(R.id.fragment_uninstall_manage_item_btn_0).performClick();
		Intent uninstall = shadowOf(manage).getNextStartedActivity();
		assertNotNull("the system uninstaller was not opened", uninstall);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.music", uninstall.getDataString());
	}

	@Test
	public void theTimeOrderComesBackOnTheNextVisit() throws Exception {
		install("com.example.weather", "天气通", 3, 1000);
		install("com.example.music", "Music", 1, 2000);
		SettingUtils.setUninstallSortType(RuntimeEnvironment.getApplication(), SortComparator.SORT_TYPE_SIZE);
		FragmentActivity manage = openManage(ManageActivity.POSITION_INDEX_UNINSTALL);
		waitForOrder(manage, "Music", "天气通");
		assertEquals(View.VISIBLE, manage.findViewById(R.id.iv_uninstall_sort_size).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.iv_uninstall_sort_time).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** A user app installed daysAgo days ago from an APK of the given size. */
	private void install(String pkg, String label, int daysAgo, int size) throws Exception {
		File apk = folder.newFile(pkg + ".apk");
		Files.write(apk.toPath(), new byte[size]);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.setLongVersionCode(1);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		info.firstInstallTime = System.currentTimeMillis() - daysAgo * 86400000L;
		info.lastUpdateTime = info.firstInstallTime;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** As the personal page's entries open it. */
	private static FragmentActivity openManage(int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageActivity.class);
		intent.putExtra("KEY_TYPE", type);
		FragmentActivity activity = Robolectric.buildActivity(ManageActivity.class, intent).setup().get();
		runFor(200);
		return activity;
	}

	/** Waits until the listed apps named here show in this relative order. */
	private static void waitForOrder(final FragmentActivity activity, final String... names) throws Exception {
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownOrder(activity, names).equals(Arrays.asList(names));
			}
		}, 10000);
		assertEquals(Arrays.asList(names), shownOrder(activity, names));
	}

	/** The names the list's rows show, in order (each row made as the list makes it on scrolling). */
	private static List<String> shownOrder(FragmentActivity activity, String... names) {
		List<String> wanted = Arrays.asList(names);
		List<String> order = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.fragment_manage_uninstall_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String name = name(list.getAdapter().getView(i, null, list));
			if (wanted.contains(name)) {
				order.add(name);
			}
		}
		return order;
	}

	private static View rowNamed(FragmentActivity activity, String label) {
		ListView list = (ListView) activity.findViewById(R.id.fragment_manage_uninstall_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (label.equals(name(row))) {
				return row;
			}
		}
		throw new AssertionError(label + " not listed");
	}

	private static String name(View row) {
		TextView name = (TextView) row.findViewById(R.id.fragment_uninstall_manage_item_name);
		return name == null ? null : name.getText().toString();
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
