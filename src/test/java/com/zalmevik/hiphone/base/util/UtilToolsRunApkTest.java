/*
 * Drives the store's label list against a StoreServer that all tests share, checking what the
 * row's open button does for an installed app. Each test installs a fake app with a launcher
 * activity, opens the list and clicks the row button. The first test expects a direct launch. The
 * others first write a "last_package_name" system setting naming the app, after which the click
 * shows a FreezeDialog. Confirming must send a START_ICEBOX_ENABLE_PACKAGE broadcast carrying the
 * package name, and the app launches only after a later runFor; cancelling launches nothing. Order
 * matters: install, then the setting, then openLabelList, then the click.
 */
package com.zalmevik.hiphone.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;


import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.view.FreezeDialog;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPackageManager;


/**
 * Open an installed app from the "Open" button of a store list (UtilTools.runApk), and a
 * frozen one through the FreezeDialog.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UtilToolsRunApkTest {

	/**
	 * Static so one server serves every test: it starts before the first test and stops after the
	 * last.
	 */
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
		// A static flag, so it is set here for every test; otherwise a value left by another test
		// in the same JVM would carry over.
		HiAppBaseStore.MOBILE_STATUS = false;
		AppTestSupport.setWifiNetwork();
	}

	@Test
	public void openButtonLaunchesTheInstalledApp() throws Exception {
		// Installed before the list opens, so the row is built already knowing the app.
		install("com.example.notes", 12);
		FragmentActivity list = AppTestSupport.openLabelList("工具");
		View row = AppTestSupport.appRowOf(list, "com.example.notes");
		// The row must offer the open text before the click, which shows that the list saw the app
		// as installed.
		assertEquals(list.getString(R.string.app_detail_download_open), AppTestSupport.listButtonText(row));

		row.findViewById(R.id.app_list_button).performClick();

		Intent launched = shadowOf(list).getNextStartedActivity();
		assertNotNull("nothing was launched", launched);
		// The component is the pkg.Main activity that install registered with the MAIN/LAUNCHER
		// filter.
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launched.getComponent());
	}

	@Test
	public void aFrozenAppIsUnfrozenAfterTheUserConfirms() throws Exception {
		install("com.example.notes", 12);
		// The stored JSON lists com.example.notes after another package under key "0"; the
		// assertions below show that this value makes the button ask first.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "last_package_name",
				"{\"0\":\"com.example.other,com.example.notes\"}");
		FragmentActivity list = AppTestSupport.openLabelList("工具");
		View row = AppTestSupport.appRowOf(list, "com.example.notes");

		row.findViewById(R.id.app_list_button).performClick();
		AppTestSupport.runFor(300);
		DialogFragment dialog = AppTestSupport.shownDialogFragment(list);
		assertTrue("no freeze dialog", dialog instanceof FreezeDialog);
		// Nothing may start while the dialog is still unanswered.
		assertNull("launched while frozen", shadowOf(list).getNextStartedActivity());

		dialog.getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		Intent unfreeze = null;
		// Every broadcast is recorded, including the package-added one from install, so the loop
		// picks out the unfreeze action and keeps the last match.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("hmct.intent.action.START_ICEBOX_ENABLE_PACKAGE".equals(sent.getAction())) {
				unfreeze = sent;
			}
		}
		assertNotNull("no unfreeze request", unfreeze);
		assertEquals("com.example.notes", unfreeze.getStringExtra("packagename"));
		// The launch is checked only after this longer runFor, because it follows the unfreeze
		// request rather than the click.
		AppTestSupport.runFor(2500);
		Intent launched = shadowOf(list).getNextStartedActivity();
		assertNotNull("not launched after unfreezing", launched);
		assertEquals("com.example.notes", launched.getComponent().getPackageName());
	}

	@Test
	public void confirmingWithNeverShowTickedUnfreezesWithoutAskingNextTime() throws Exception {
		install("com.example.notes", 12);
		// Here the setting names only this package.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "last_package_name",
				"{\"0\":\"com.example.notes\"}");
		FragmentActivity list = AppTestSupport.openLabelList("工具");
		View open = AppTestSupport.appRowOf(list, "com.example.notes").findViewById(R.id.app_list_button);
		open.performClick();
		AppTestSupport.runFor(300);
		AppTestSupport.shownDialogFragment(list).getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		AppTestSupport.runFor(2500);

		// The second click uses the same button view, so it goes through the same row as the
		// first.
		open.performClick();
		AppTestSupport.runFor(300);
		// No dialog on the second click.
		assertNull("asked again", AppTestSupport.shownDialogFragment(list));
		int unfreezes = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("hmct.intent.action.START_ICEBOX_ENABLE_PACKAGE".equals(sent.getAction())) {
				unfreezes++;
			}
		}
		// Two unfreeze broadcasts in all: one per click, the second sent without asking.
		assertEquals(2, unfreezes);
	}

	@Test
	public void cancellingTheFreezeDialogOpensNothing() throws Exception {
		install("com.example.notes", 12);
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "last_package_name",
				"{\"0\":\"com.example.notes\"}");
		FragmentActivity list = AppTestSupport.openLabelList("工具");
		AppTestSupport.appRowOf(list, "com.example.notes").findViewById(R.id.app_list_button).performClick();
		AppTestSupport.runFor(300);
		// Cancel instead of confirm; the same 2500 wait as in the confirm test leaves time for any
		// delayed launch to show up.
		AppTestSupport.shownDialogFragment(list).getDialog().findViewById(R.id.tv_dlg_cancel).performClick();
		AppTestSupport.runFor(2500);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ helpers

	/** An app with a launcher activity pkg.Main, installed while the store runs. */
	private static void install(String pkg, long versionCode) {
		// Only packageName and applicationInfo.packageName tie the entries together; versionCode
		// goes in through the long setter.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.setLongVersionCode(versionCode);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// An activity plus a MAIN/LAUNCHER filter is what lets a launch intent for the package
		// resolve to pkg.Main.
		pm.addActivityIfNotPresent(main);
		pm.addIntentFilterForActivity(main, launcherFilter());
		// The package: URI carries the name to the store's receivers, and idle() below runs the
		// queued delivery before the caller goes on.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static IntentFilter launcherFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return filter;
	}
}
