/*
 * Tests the three-row mobile-data download setting. It checks which row is selected, the flow type
 * stored in SettingUtils (0 for always ask, 1 for wait for WLAN, 2 for download on data), and how
 * that stored choice changes the list's install button when the device is on mobile data. The
 * settings activity is always reached through the Settings row, as a user would open it, via
 * openFromSettings and rowWithText. Before each test, consent is recorded, the app singletons are
 * rebuilt and the static mobile flag is reset.
 */
package com.zalmevik.hiphone.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hitv.download.bean.DownloadTask;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The mobile-data download setting (OrderDownPrefsActivity, opened from Settings) and what
 * the list button then does on mobile data.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderDownPrefsActivityTest {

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
		// This static outlives each test within the JVM, so it is set back to false before every
		// test.
		HiAppBaseStore.MOBILE_STATUS = false;
	}

	@Test
	public void theChosenRowIsStoredAndShownOnTheNextVisit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OrderDownPrefsActivity prefs = openFromSettings();
		// With nothing stored, the always-ask row is the selected one, which matches flow type 0
		// at the end of the test.
		assertSelected(prefs, R.id.alwaysCheckLinear);

		// Each row tap stores its flow type at once: the WLAN row stores 1 and the data row stores
		// 2. The selection also moves, leaving exactly one row selected.
		prefs.findViewById(R.id.preferWlanDownloadLinear).performClick();
		assertEquals(1, SettingUtils.getFlowType(app));
		assertSelected(prefs, R.id.preferWlanDownloadLinear);
		prefs.findViewById(R.id.preferDataDownloadLinear).performClick();
		assertEquals(2, SettingUtils.getFlowType(app));
		assertSelected(prefs, R.id.preferDataDownloadLinear);

		// A newly opened activity must read the stored value, here 2, and select the matching row.
		assertSelected(openFromSettings(), R.id.preferDataDownloadLinear);
		openFromSettings().findViewById(R.id.alwaysCheckLinear).performClick();
		assertEquals(0, SettingUtils.getFlowType(app));
	}

	@Test
	public void withWaitForWlanTheListButtonKeepsTheTaskWithoutAsking() throws Exception {
		// Stores flow type 1, so that downloads wait for WLAN, before the network switches to
		// mobile.
		openFromSettings().findViewById(R.id.preferWlanDownloadLinear).performClick();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected mobile network. The broadcast and the short run then give the app's
		// connectivity handling a chance to react before the list opens.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppTestSupport.runFor(100);

		// A bare activity serves as the starting context: newIntent starts the category list from
		// it, and the intent it started is popped from the shadow below.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CategoryDetailActivity.newIntent(from, CategoryDetailActivity.CATEGORY_LIST_TYPE_LABEL, "工具");
		final FragmentActivity list = Robolectric.buildActivity(CategoryDetailActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.refresh_listview);
		AppTestSupport.runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test waits until the list has more than one child, which gives the search
				// below a chance to find a real app row.
				return rows.getChildCount() > 1;
			}
		}, 20000);
		View row = null;
		// Takes the first child that has an install button, which skips any header or footer rows.
		for (int i = 0; row == null && i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).findViewById(R.id.app_list_button) != null) {
				row = rows.getChildAt(i);
			}
		}
		assertNotNull("the list never filled", row);
		row.findViewById(R.id.app_list_button).performClick();
		// Leaves time for any dialog or download task that the tap triggers to appear.
		AppTestSupport.runFor(500);

		// A DialogFragment here would mean the app asked about mobile data, which the stored
		// choice of 1 should prevent.
		for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
			assertFalse("asked although the setting says wait", fragment instanceof DialogFragment);
		}
		List<DownloadTask> tasks = HiCommonService.getInstance().getDownloadContext().getAllTasks();
		// The tap creates exactly one task, and it has store type 1 and no bytes downloaded. The
		// row also shows its appointment label.
		assertEquals(1, tasks.size());
		assertEquals(1, tasks.get(0).getStoreType());
		assertEquals(0, tasks.get(0).getDownloadSize());
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_list_appointment_des).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** Through the Settings row "使用移动数据下载". */
	private static OrderDownPrefsActivity openFromSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(app, SettingsActivity.class)).setup().get();
		// Finds the row by its visible label instead of by a view id.
		View row = rowWithText(settings.getWindow().getDecorView(), "使用移动数据下载");
		assertNotNull("no mobile-data row in Settings", row);
		row.performClick();
		// The row tap must start OrderDownPrefsActivity, and that same intent is used to build it,
		// as Android would.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(OrderDownPrefsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(OrderDownPrefsActivity.class, intent).setup().get();
	}

	/** The clickable parent of the text view showing text. */
	private static View rowWithText(View view, String text) {
		// When the matching text view's parent is not clickable, this returns null and the search
		// carries on with the remaining siblings.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			View parent = (View) view.getParent();
			return parent.isClickable() ? parent : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Checks all three rows, so the test fails if a row other than the expected one is also
	 * selected, or if none is.
	 */
	private static void assertSelected(Activity prefs, int selectedId) {
		for (int id : new int[] {R.id.alwaysCheckLinear, R.id.preferWlanDownloadLinear, R.id.preferDataDownloadLinear}) {
			assertEquals(id == selectedId, prefs.findViewById(id).isSelected());
		}
	}
}
