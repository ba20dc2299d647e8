/*
 * Robolectric tests of the silent auto-install offers and the Settings switch. SettingUtils stores
 * -1 for off and 0 for on, and HiAppBaseStore.PERMISSION follows the value chosen in the dialogs.
 * installDownloaded runs a real download through UtilTools against the class's StoreServer,
 * installs the package in Robolectric's package manager and broadcasts ACTION_PACKAGE_ADDED.
 * waitStarted then looks for the offer among the started activities. setUp restores consent and
 * rebuilds the singletons before every test.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.consented;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runUntil;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.storeAppsWithLabel;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitDownloadFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

/**
 * The silent auto-install offers (after the 3rd and 6th install, AutoInstallDialogActivity;
 * AutoInstallCloseDialogActivity) and the Settings switch, on a device where the store may install
 * silently (HiAppBaseStore.IS_SHOW_PERMISION).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AutoInstallDialogActivityTest {

	/**
	 * Shared by every test in the class. It is started before the first test and stopped after the
	 * last.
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

	/**
	 * A user who accepted the network notice and granted the permissions on an earlier start; the
	 * engine, notification and service singletons that an earlier test's Application left behind
	 * are made again for this one.
	 */
	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		consented(app);
		freshSingletons(app);
		HiAppBaseStore.MOBILE_STATUS = false;
	}

	@Test
	public void theThirdInstallOffersAutoInstallAndConfirmTurnsItOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Off, with three installs counted, so this install takes the count from 3 to 4 and brings
		// up the offer.
		SettingUtils.setAutoInstallApk(app, -1);
		SettingUtils.setInstallAppCount(app, 3);

		installDownloaded(storeAppsWithLabel("工具").get(0));
		Intent offer = waitStarted(AutoInstallDialogActivity.class);
		assertNotNull("no auto-install offer after the third install", offer);
		assertEquals(4, SettingUtils.getInstallAppCount(app));

		AutoInstallDialogActivity dialog = Robolectric.buildActivity(AutoInstallDialogActivity.class, offer).setup().get();
		assertShows(dialog, R.string.autoinstall_confirm_title, R.string.autoinstall_confirm_msg);
		dialog.findViewById(R.id.button_sure_autoinstall).performClick();
		assertTrue(dialog.isFinishing());
		// Confirming stores 0, sets PERMISSION to 0 and records that the offer is no longer
		// needed.
		assertEquals(0, SettingUtils.getAutoInstallApk(app));
		assertEquals(0, HiAppBaseStore.PERMISSION);
		assertFalse(SettingUtils.isNeedShowAutoInstallDialog(app));
	}

	@Test
	public void keepingItOffInTheCloseDialogStoresOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AutoInstallCloseDialogActivity dialog = Robolectric.buildActivity(AutoInstallCloseDialogActivity.class,
				new Intent(app, AutoInstallCloseDialogActivity.class)).setup().get();
		// The close dialog opens with the stored value at 0. Cancel keeps auto-install off, so
		// both the stored value and PERMISSION become -1.
		assertEquals(0, SettingUtils.getAutoInstallApk(app));
		assertShows(dialog, R.string.autoinstall_close_title, R.string.autoinstall_close_msg);

		dialog.findViewById(R.id.button_cancel).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(-1, SettingUtils.getAutoInstallApk(app));
		assertEquals(-1, HiAppBaseStore.PERMISSION);
	}

	@Test
	public void theSettingsSwitchShowsAndStoresTheChoice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingUtils.setAutoInstallApk(app, -1);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(app, SettingsActivity.class)).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.auto_install_view_2).getVisibility());
		CompoundButton toggle = (CompoundButton) settings.findViewById(R.id.cb_auto_install_apk);
		// The switch starts unchecked because the stored value is -1. Each change is written at
		// once: checked stores 0, unchecked stores -1.
		assertFalse(toggle.isChecked());

		toggle.setChecked(true);
		assertEquals(0, SettingUtils.getAutoInstallApk(app));
		toggle.setChecked(false);
		assertEquals(-1, SettingUtils.getAutoInstallApk(app));
	}

	// ------------------------------------------------------------------ helpers

	private static void assertShows(Activity dialog, int title, int message) {
		// The title and message are read from the dialog's decor view and compared with the string
		// resources.
		View shown = dialog.getWindow().getDecorView();
		assertEquals(dialog.getString(title), text(shown, R.id.commondialog_title));
		assertEquals(dialog.getString(message), text(shown, R.id.commondialog_message));
	}

	/** Downloads the app through the app's own task builder, then the system reports it installed. */
	private static void installDownloaded(MobileAppInfo app) throws Exception {
		// The task is built by the same builder the store uses and started with doDowbloadTaskNew.
		// waitDownloadFinished blocks until the download completes.
		DownloadTask task = UtilTools.getDownloadTaskByMobileAppInfoNew(app, 0, "16", "0",
				HiAppBaseStore.PERMISSION, -1, false, false, "", -1, null);
		UtilTools.doDowbloadTaskNew(task, null, -1);
		waitDownloadFinished(task);
		// The package is registered with the store entry's name and version, so the installed
		// version matches what the store offered.
		PackageInfo info = new PackageInfo();
		info.packageName = app.getPackageName();
		info.versionName = app.getVersionName();
		info.setLongVersionCode(app.getVersionCode());
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = app.getPackageName();
		info.applicationInfo.nonLocalizedLabel = app.getName();
		Application context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(info);
		// The same broadcast the system sends after an install, which the store's install handling
		// reacts to.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
	}

	private static Intent waitStarted(final Class<?> activity) throws Exception {
		// A one-element array lets the anonymous Callable hand the match back to this method.
		final Intent[] found = new Intent[1];
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next;
				// Each poll drains the whole started-activity queue and keeps the last match.
				// Intents for other activities are removed and discarded, and found[0] stays null
				// if the 5-second limit passes without a match.
				while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		}, 5000);
		return found[0];
	}
}
