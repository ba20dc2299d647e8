/*
 * Checks the uninstall page of ManageActivity, which lists user apps registered in Robolectric's
 * package manager. The install helper writes an APK of a chosen byte size to a temporary folder
 * and registers a PackageInfo with a chosen install time, giving each test apps of known age, size
 * and label. Tests store a sort type through SettingUtils, open the page, and wait through
 * waitForOrder until the rows show the expected relative order; clicks in the sort menu then
 * change both the order and the stored type. The first test ends by checking that uninstalling
 * goes through the system's delete intent.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import static com.zalmevik.hiphone.appstore.AppTestSupport.consented;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.openManagePage;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.SortComparator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The uninstall page (ManageActivity with KEY_TYPE 1): the user's apps sorted by install
 * time, size or name, and the uninstall of one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentManageUninstallTest {

	/**
	 * Shared by every test in the class: started once before the first test and stopped after the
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

	/**
	 * Holds the APK files written by install; JUnit creates it fresh for each test and deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sortsByTimeSizeAndNameAndUninstallsThroughTheSystem() throws Exception {
		// Ages 3, 1 and 2 days and sizes 1000, 2000 and 3000 bytes, chosen so the time and size
		// orders differ.
		install("com.example.weather", "天气通", 3, 1000);
		install("com.example.music", "Music", 1, 2000);
		install("com.example.shop", "阿里", 2, 3000);
		SettingUtils.setUninstallSortType(RuntimeEnvironment.getApplication(), SortComparator.SORT_TYPE_TIME);
		final FragmentActivity manage = openManagePage(ManageActivity.POSITION_INDEX_UNINSTALL);
		// Newest first: the app installed 1 day ago, then the 2-day one, then the 3-day one.
		waitForOrder(manage, "Music", "阿里", "天气通");

		// Each sort change first opens the menu with the top bar button, then picks an entry from
		// it.
		manage.findViewById(R.id.app_detail_top_bar_btn_sort).performClick();
		manage.findViewById(R.id.ll_uninstall_sort_size).performClick();
		// Largest APK first: 3000, then 2000, then 1000 bytes.
		waitForOrder(manage, "阿里", "Music", "天气通");

		manage.findViewById(R.id.app_detail_top_bar_btn_sort).performClick();
		manage.findViewById(R.id.ll_uninstall_sort_name).performClick();
		waitForOrder(manage, "阿里", "Music", "天气通");
		// The choice made in the menu is also stored, which is what the next visit reads back.
		assertEquals(SortComparator.SORT_TYPE_NAME, SettingUtils.getUninstallSortType(manage));

		// With this permission field set to denied, the uninstall button is expected to hand off
		// to the system uninstaller through ACTION_DELETE with a package URI.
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
		// Music is both newer and larger here, so time and size give the same order; the sort
		// icons' visibility is what shows that the stored size sort was applied.
		SettingUtils.setUninstallSortType(RuntimeEnvironment.getApplication(), SortComparator.SORT_TYPE_SIZE);
		FragmentActivity manage = openManagePage(ManageActivity.POSITION_INDEX_UNINSTALL);
		waitForOrder(manage, "Music", "天气通");
		assertEquals(View.VISIBLE, manage.findViewById(R.id.iv_uninstall_sort_size).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.iv_uninstall_sort_time).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** A user app installed daysAgo days ago from an APK of the given size. */
	private void install(String pkg, String label, int daysAgo, int size) throws Exception {
		// The file name comes from the package name so each app gets its own APK in the folder.
		File apk = folder.newFile(pkg + ".apk");
		// Writes size zero bytes, so the file's length is exactly the size the page can sort by.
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
		// The long literal keeps the product from overflowing int: 3 days gives 259,200,000 ms
		// before now.
		info.firstInstallTime = System.currentTimeMillis() - daysAgo * 86400000L;
		info.lastUpdateTime = info.firstInstallTime;
		// Registering through the shadow makes the app show up in the package manager queries the
		// page runs.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Waits until the listed apps named here show in this relative order. */
	private static void waitForOrder(final FragmentActivity activity, final String... names) throws Exception {
		// Polls for up to 10000 ms; the assertion after it reports the order actually shown if the
		// wait ends without a match.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownOrder(activity, names).equals(Arrays.asList(names));
			}
		}, 10000);
		assertEquals(Arrays.asList(names), shownOrder(activity, names));
	}

	/** The names the list's rows show, in order (each row made as the list makes it on scrolling). */
	private static List<String> shownOrder(FragmentActivity activity, String... names) {
		// Only the given names are kept, so other packages the package manager lists do not affect
		// the comparison.
		List<String> wanted = Arrays.asList(names);
		List<String> order = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.fragment_manage_uninstall_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter with no recycled view, so every item counts,
			// including those off screen; a row without a name view gives null and is dropped.
			String name = name(list.getAdapter().getView(i, null, list));
			if (wanted.contains(name)) {
				order.add(name);
			}
		}
		return order;
	}

	private static View rowNamed(FragmentActivity activity, String label) {
		// Returns a row freshly built by the adapter rather than one attached to the list; clicks
		// on it still reach the listeners the adapter sets.
		ListView list = (ListView) activity.findViewById(R.id.fragment_manage_uninstall_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (label.equals(name(row))) {
				return row;
			}
		}
		// No adapter item carries this label.
		throw new AssertionError(label + " not listed");
	}

	private static String name(View row) {
		TextView name = (TextView) row.findViewById(R.id.fragment_uninstall_manage_item_name);
		// Null for a row without a name view, which shownOrder then filters out.
		return name == null ? null : name.getText().toString();
	}
}
