package com.zalmevik.hiphone.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;


import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.CategoryDetailActivity;
import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.view.FreezeDialog;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job 19: open an installed app from the "Open" button of a store list (UtilTools.runApk), and a
 * frozen one through the FreezeDialog.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UtilToolsRunApkTest {

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestSupport.startStoreServer();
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
		AppTestSupport.consented(app);
		AppTestSupport.freshSingletons(app);
		HiAppBaseStore.MOBILE_STATUS = false;
		setNetwork();
	}

	@Test
	public void openButtonLaunchesTheInstalledApp() throws Exception {
		install("com.example.notes", 12);
		FragmentActivity list = openLabelList("工具");
		View row = rowOf(list, "com.example.notes");
		assertEquals(list.getString(R.string.app_detail_download_open), buttonText(row));

		row.findViewById(R.id.app_list_button).performClick();

		Intent launched = shadowOf(list).getNextStartedActivity();
		assertNotNull("nothing was launched", launched);
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launched.getComponent());
	}

	@Test
	public void aFrozenAppIsUnfrozenAfterTheUserConfirms() throws Exception {
		install("com.example.notes", 12);
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "last_package_name",
				"{\"0\":\"com.example.other,com.example.notes\"}");
		FragmentActivity list = openLabelList("工具");
		View row = rowOf(list, "com.example.notes");

		row.findViewById(R.id.app_list_button).performClick();
		runFor(300);
		DialogFragment dialog = shownDialog(list);
		assertTrue("no freeze dialog", dialog instanceof FreezeDialog);
		assertNull("launched while frozen", shadowOf(list).getNextStartedActivity());

		dialog.getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		Intent unfreeze = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("hmct.intent.action.START_ICEBOX_ENABLE_PACKAGE".equals(sent.getAction())) {
				unfreeze = sent;
			}
		}
		assertNotNull("no unfreeze request", unfreeze);
		assertEquals("com.example.notes", unfreeze.getStringExtra("packagename"));
		runFor(2500);
		Intent launched = shadowOf(list).getNextStartedActivity();
		assertNotNull("not launched after unfreezing", launched);
		assertEquals("com.example.notes", launched.getComponent().getPackageName());
	}

	@Test
	public void cancellingTheFreezeDialogOpensNothing() throws Exception {
		install("com.example.notes", 12);
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "last_package_name",
				"{\"0\":\"com.example.notes\"}");
		FragmentActivity list = openLabelList("工具");
		rowOf(list, "com.example.notes").findViewById(R.id.app_list_button).performClick();
		runFor(300);
		shownDialog(list).getDialog().findViewById(R.id.tv_dlg_cancel).performClick();
		runFor(2500);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ helpers

	/** An app with a launcher activity pkg.Main, installed while the store runs. */
	private static void install(String pkg, long versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.setLongVersionCode(versionCode);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		pm.addIntentFilterForActivity(main, launcherFilter());
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static IntentFilter launcherFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return filter;
	}

	private static View rowOf(FragmentActivity activity, String pkg) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.refresh_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.app_list_button) != null && pkg.equals(appPackage(child))) {
				return child;
			}
		}
		throw new AssertionError(pkg + " not listed");
	}

	/** A label list, opened the way the detail page's label chips open it. */
	private static FragmentActivity openLabelList(String label) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CategoryDetailActivity.newIntent(from, CategoryDetailActivity.CATEGORY_LIST_TYPE_LABEL, label);
		Intent intent = shadowOf(from).getNextStartedActivity();
		final FragmentActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return firstRow(activity) != null;
			}
		}, 20000);
		assertNotNull("the list never filled", firstRow(activity));
		return activity;
	}

	private static void setNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static View firstRow(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.refresh_listview);
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.app_list_button) != null) {
				return child;
			}
		}
		return null;
	}

	private static String appPackage(View row) throws Exception {
		Object holder = row.getTag();
		Field info = AppItemHolder.class.getDeclaredField("mMobileInfo");
		info.setAccessible(true);
		return ((com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo) info.get(holder)).getPackageName();
	}

	private static String buttonText(View row) throws Exception {
		Field text = InverseColorProgressBarText.FIELD;
		return (String) text.get(row.findViewById(R.id.app_list_button));
	}

	private static final class InverseColorProgressBarText {
		static final Field FIELD;
		static {
			try {
				FIELD = com.zalmevik.hiphone.base.view.InverseColorProgressBar.class.getDeclaredField("mText");
				FIELD.setAccessible(true);
			} catch (NoSuchFieldException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static DialogFragment shownDialog(FragmentActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				return (DialogFragment) fragment;
			}
		}
		return null;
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
