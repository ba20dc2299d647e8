/*
 * Tests the settings screen under Robolectric against a store server that runs for the whole
 * class. It covers switch rows that store their values, a hidden preview opened by nine quick taps
 * on the title, a consent prompt and a permission request when the screen is launched from system
 * settings, and the update check. The update check is followed from the row tap to the
 * SelfUpgradeService start it produces, and that service is then created and started by hand the
 * way Android would. Before each test, the network notice is marked as already answered.
 */
package com.zalmevik.hiphone.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CompoundButton;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.view.NetNoticeDialog;
import com.zalmevik.upgrade.SelfUpgradeService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsActivityTest {

	/**
	 * Started before the first test and stopped after the last one.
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

	@Before
	public void consented() {
		// Lets the screen open without the network notice. The consent test turns the notice back
		// on for itself.
		SettingUtils.setNeedShowNetNotice(RuntimeEnvironment.getApplication(), false);
	}

	@Test
	public void rowTapsFlipSwitchesAndStoreTheSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CompoundButton noPic = settings.findViewById(R.id.cb_no_pic);
		CompoundButton deleteApk = settings.findViewById(R.id.cb_auto_delete_apk);
		// These are the starting defaults: no-picture mode is off and automatic APK deletion is
		// on.
		assertFalse(noPic.isChecked());
		assertTrue(deleteApk.isChecked());

		((View) noPic.getParent()).performClick();
		((View) deleteApk.getParent()).performClick();
		((View) settings.findViewById(R.id.cb_notify_game_app).getParent()).performClick();

		// Each read passes a default that is the opposite of the expected result. A test can
		// therefore pass only if a value was really written.
		assertTrue(SettingUtils.isNoPictureMode(settings, false));
		assertFalse(SettingUtils.isAutoDeleteApk(settings, true));
		assertFalse(SettingUtils.isNotifyGameApp(settings, true));

		// A second instance must show the stored values, which proves they were read back and not
		// just held in the first activity's views.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((CompoundButton) again.findViewById(R.id.cb_no_pic)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.cb_auto_delete_apk)).isChecked());
		// The soft-update switch is still checked, because tapping the game-app row must not
		// affect it.
		assertTrue(((CompoundButton) again.findViewById(R.id.cb_notify_soft_update)).isChecked());
	}

	@Test
	public void nineQuickTitleTapsOpenThePreview() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View title = settings.findViewById(R.id.toobar);
		// Eight taps start nothing, and the ninth one opens the preview.
		for (int i = 0; i < 8; i++) {
			title.performClick();
		}
		assertNull(shadowOf(settings).getNextStartedActivity());
		title.performClick();
		Intent preview = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), preview.getComponent().getClassName());
		// The preview is MainPageActivity started with the ACTION extra set to action_is_preview.
		assertEquals("action_is_preview", preview.getStringExtra("ACTION"));
	}

	@Test
	public void aPauseBetweenTitleTapsStartsTheCountAgain() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View title = settings.findViewById(R.id.toobar);
		// Ten taps in total would pass the threshold of nine, but the 600 ms pause after the fifth
		// tap must reset the count, so nothing starts.
		for (int i = 0; i < 5; i++) {
			title.performClick();
		}
		// Both the shadow clock and the wall clock are advanced, so the pause is seen whichever
		// clock the activity reads.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		Thread.sleep(600);
		for (int i = 0; i < 5; i++) {
			title.performClick();
		}
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void firstLaunchFromSystemSettingsAsksNetworkConsentAndDeclineCloses() {
		// Turns the network notice back on, unlike every other test in this class.
		SettingUtils.setNeedShowNetNotice(RuntimeEnvironment.getApplication(), true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
		intent.putExtra("launchFromSettings", true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// The static isSafe flag stays false while the notice is unanswered.
		assertFalse(com.zalmevik.cde.store.HiAppStore.isSafe);
		NetNoticeDialog notice = null;
		// Keeps the last NetNoticeDialog among the fragments. If none is shown, notice stays null
		// and the click below throws.
		for (android.support.v4.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
			if (f instanceof NetNoticeDialog) {
				notice = (NetNoticeDialog) f;
			}
		}
		notice.getDialog().findViewById(R.id.tv_dlg_cancel).performClick();
		// Declining the notice closes the settings screen.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void launchFromSystemSettingsBeforePermissionsStillStoresTheSettings() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
		intent.putExtra("launchFromSettings", true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// When launched from system settings, the screen asks for permissions.
		assertNotNull(shadowOf(settings).getLastRequestedPermission());
		((View) settings.findViewById(R.id.cb_no_pic).getParent()).performClick();
		// A switch tap is stored even though the permission request is still unanswered.
		assertTrue(SettingUtils.isNoPictureMode(settings, false));
	}

	@Test
	public void checkForUpdatesOffersTheNewerVersionTheServerHas() throws Exception {
		checkForUpdates();
		// A shown alert dialog is the update offer, which appears once the service has compared
		// versions with the server.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void checkForUpdatesOnTheNewestVersionSaysSo() throws Exception {
		// Raises the installed app's version code to 2. Both the int and the long field are set,
		// so the service sees the same value whichever one it reads.
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		installed.versionCode = 2;
		installed.setLongVersionCode(2);
		final ServiceController<SelfUpgradeService> check = checkForUpdates();
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test waits for both the toast and the service stopping itself, so that the
				// service is destroyed only after it has finished its run.
				return ShadowToast.getLatestToast() != null && shadowOf(check.get()).isStoppedBySelf();
			}
		});
		// The run ends: Android destroys the service that stopped itself.
		check.destroy();

		assertEquals("当前已是最新版本。", ShadowToast.getTextOfLatestToast());
		// No alert dialog must appear, meaning no update was offered.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Settings → 检查更新, then the check service runs as Android starts it. */
	private static ServiceController<SelfUpgradeService> checkForUpdates() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		((View) settings.findViewById(R.id.settings_new_tv_0).getParent()).performClick();
		// A one-element array lets the anonymous Callable hand back the intent, because a captured
		// local variable must stay final.
		final Intent[] check = new Intent[1];
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Every polled service start is popped, and any start that is not for
				// SelfUpgradeService is dropped.
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				if (started != null && SelfUpgradeService.class.getName().equals(started.getComponent().getClassName())) {
					check[0] = started;
				}
				return check[0] != null;
			}
		});
		// Flags 0 and start id 1 mirror the first start command that the system delivers.
		return Robolectric.buildService(SelfUpgradeService.class, check[0]).create().startCommand(0, 1);
	}
}
