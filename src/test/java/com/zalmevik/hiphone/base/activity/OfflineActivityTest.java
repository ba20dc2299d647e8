/*
 * Tests the two ways out of the no-network page. The uninstall entry is followed into
 * MainPageActivity and on to ManageActivity, whose built-in tabs are then checked. The
 * network-settings button must start the Wi-Fi settings action. Both tests reach the page through
 * open(), which clears the active network, builds the activity and drains the main looper. A store
 * server runs for the whole class.
 */
package com.zalmevik.hiphone.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The page the start page opens when there is no network: it offers the network settings and the
 * uninstall manager, which works offline.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OfflineActivityTest {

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

	@Test
	public void uninstallEntryOpensUninstallManagerOnMainPageWithBuiltInTabs() throws Exception {
		OfflineActivity offline = open();

		// The tap must both start the main page and finish the offline page, as the next
		// assertions check.
		offline.findViewById(R.id.ll_uninstall_tip).performClick();

		// Takes one recorded start off the shadow's list. The uninstall tap is expected to start
		// only the main page.
		Intent main = shadowOf(offline).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("UNINSTALL", main.getStringExtra("ACTION"));
		assertTrue(offline.isFinishing());

		// A fresh process has fetched no tab list yet.
		HiAppBaseStore.tabInfos.clear();
		HiAppBaseStore.IS_GETTING_TAB = false;
		MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, main).setup().get();
		Intent manage = null;
		Intent started;
		// Drains every recorded start and keeps the one aimed at ManageActivity. Other starts,
		// such as those without a component, are dropped.
		while ((started = shadowOf(page).getNextStartedActivity()) != null) {
			if (started.getComponent() != null
					&& ManageActivity.class.getName().equals(started.getComponent().getClassName())) {
				manage = started;
			}
		}
		assertNotNull("no uninstall manager", manage);
		// A default of -1 makes a missing extra fail as a mismatch instead of matching by
		// accident.
		assertEquals(1, manage.getIntExtra(ManageActivity.KEY_TYPE, -1));

		// Without the server the main page still gets its built-in tabs.
		final ViewGroup tabs = (ViewGroup) page.findViewById(R.id.ll_buttom);
		// The tabs are added after setup returns, so the test waits until the bar has at least one
		// child.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs.getChildCount() > 0;
			}
		});
		List<String> titles = new ArrayList<String>();
		// Each tab child is read in order through its tab_tv_text view, so the check below covers
		// both the titles and their order.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_tv_text)).getText().toString());
		}
		// All four tabs must appear in exactly this order: topic, category, sort and personal.
		assertEquals(Arrays.asList(page.getString(R.string.main_tab_topic), page.getString(R.string.main_tab_category),
				page.getString(R.string.main_tab_sort), page.getString(R.string.main_tab_personal)), titles);
	}

	@Test
	public void networkSettingsOpensWifiSettingsAndLeavesTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Without a matching activity, the ACTION_WIFI_SETTINGS intent would resolve to nothing in
		// the shadow package manager.
		ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.WifiSettings");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
		IntentFilter wifi = new IntentFilter(Settings.ACTION_WIFI_SETTINGS);
		// An implicit intent resolves only against filters that carry CATEGORY_DEFAULT, so the
		// category is added to the filter.
		wifi.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, wifi);
		OfflineActivity offline = open();

		// The page's first Button in the view tree is taken to be the network-settings button.
		findButton(offline.getWindow().getDecorView()).performClick();

		Intent next = shadowOf(offline).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
		// Opening the settings also finishes the offline page.
		assertTrue(offline.isFinishing());
	}

	/** As OfflineActivity.startOffline opens it, from a start without network. */
	private static OfflineActivity open() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all, which is the state in
		// which it opens this page.
		shadowOf(cm).setActiveNetworkInfo(null);
		OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class,
				new Intent(app, OfflineActivity.class)).setup().get();
		// Runs work the activity posted during setup, so that the page is settled before a test
		// taps anything.
		shadowOf(Looper.getMainLooper()).idle();
		return offline;
	}

	/**
	 * Searches depth-first through children in index order and returns the first Button found, or
	 * null if the tree has none.
	 */
	private static Button findButton(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
