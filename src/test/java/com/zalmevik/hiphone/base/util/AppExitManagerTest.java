/*
 * Checks how the store's screens close. A QUIT_APP broadcast whose action ends in the package name
 * finishes all open screens and clears the entered flag. Two quick back presses close the main
 * page and the screens above it, while a second press after a five-second pause only warns again.
 * A screen's own back control leaves the others open. Before each test the net-notice setting is
 * cleared, the manager's stack emptied and the shared toast reset.
 */
package com.zalmevik.hiphone.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.AboutActivity;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.activity.SettingsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Leaving the store: the QUIT_APP broadcast closes every open screen; the back control of a screen
 * closes only that one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppExitManagerTest {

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
		SettingUtils.setNeedShowNetNotice(RuntimeEnvironment.getApplication(), false);
		// Empties the screen stack so that screens left from earlier tests are not finished by
		// this test's quit or exit.
		AppExitManager.getInstance().clearStack();
	}

	@Before
	public void freshToast() throws Exception {
		// The app keeps one toast for its process; every test here has a new Application.
		AppTestSupport.setStatic(UtilTools.class, "toast", null);
	}

	@Test
	public void quitBroadcastClosesEveryOpenScreen() {
		// Set first, so the test can see the broadcast turn it off.
		HiAppStore.mApp.setIsEnter(true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		// The action is the fixed prefix followed by the running Application's package name.
		Intent quit = new Intent("com.zalmevik.store.QUIT_APP" + RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(quit);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(settings.isFinishing());
		assertTrue(about.isFinishing());
		assertFalse(HiAppStore.mApp.getIsEnter());
	}

	@Test
	public void backTwiceOnTheMainPageLeavesTheStore() throws Exception {
		HiAppStore.isSafe = true;
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The first back press shows the exit tip as a toast; the main page stays open.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.main_exit_tip),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
		// A second press with no looper time passing closes the main page and also the settings
		// screen opened above it.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aSecondBackAfterThePauseOnlyWarnsAgain() throws Exception {
		HiAppStore.isSafe = true;
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		main.onBackPressed();
		// Five seconds of looper time pass between presses, so the second press again counts as
		// the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		main.onBackPressed();
		assertFalse(main.isFinishing());
	}

	@Test
	public void backControlClosesOnlyItsScreen() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Clicking About's back control finishes About; Settings, opened before it, stays open.
		about.findViewById(R.id.iv_color_back).performClick();
		assertTrue(about.isFinishing());
		assertFalse(settings.isFinishing());
	}
}
