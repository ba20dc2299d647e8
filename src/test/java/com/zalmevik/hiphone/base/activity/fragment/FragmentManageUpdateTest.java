/*
 * Checks the update page of ManageActivity for apps registered in Robolectric's package manager
 * with version codes the local store server answers with newer versions. install registers each
 * PackageInfo, the page queries the server, and the tests poll the window's view tree through
 * updateRows until update rows show. The first test starts one update, waits in the download
 * engine for its task to finish, then ignores another app and checks the stored skip set and that
 * row's button text. The second seeds the skip set before opening the page and checks
 * HiAppBaseStore's static updateList and skipUpdateList.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import static com.zalmevik.hiphone.appstore.AppTestSupport.consented;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.openManagePage;
import static com.zalmevik.hiphone.appstore.AppTestSupport.progressBarText;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The update page (ManageActivity with KEY_TYPE 0) for apps installed in older versions than
 * the stand-in store server offers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentManageUpdateTest {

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

	@Test
	public void listsUpdatesUpdatesOneAndIgnoresAnother() throws Exception {
		// Three installed apps, of which the test expects only the first two to be offered
		// updates.
		install("com.example.weather", 30, "Weather");
		install("com.example.music", 80, "Music");
		install("com.example.calculator", 7, "Calculator");
		final FragmentActivity manage = openManagePage(ManageActivity.POSITION_INDEX_UPDATE);
		// Waits up to 20000 ms for at least two rows, then asserts exactly two, so a third row
		// fails the test instead of being waited for.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return updateRows(manage).size() >= 2;
			}
		}, 20000);
		List<View> rows = updateRows(manage);
		List<String> names = new ArrayList<String>();
		for (View row : rows) {
			names.add(text(row, R.id.tv_app_name));
		}
		assertEquals(2, rows.size());
		assertTrue(names.toString(), names.contains("Weather") && names.contains("Music"));
		// Rows are found by name because their order on the page is not asserted.
		View weather = rows.get(names.indexOf("Weather"));
		assertEquals(manage.getString(R.string.btn_text_update), progressBarText(weather.findViewById(R.id.btn_update)));

		weather.findViewById(R.id.btn_update).performClick();
		// A one-element array lets the anonymous Callable hand the found task back, since captured
		// locals must be final.
		final DownloadTask[] task = new DownloadTask[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The task is looked up by package and version code 40, the version the update is
				// expected to download; polling runs for up to 30000 ms until it reaches the
				// Finished state.
				task[0] = HiCommonService.getInstance().getDownloadContext()
						.getDownloadTaskByPackageNameAndVersionCode("com.example.weather", 40);
				return task[0] != null && task[0].getState() instanceof Finished;
			}
		}, 30000);
		assertNotNull("no update task", task[0]);
		assertTrue(task[0].getState().toString(), task[0].getState() instanceof Finished);
		assertEquals(1, task[0].getDownloadType());
		// Lets the page react to the finished download before the ignore step.
		runFor(1000);

		// Reuses the indexes read before the update, which assumes the rows kept their order.
		View music = updateRows(manage).get(names.indexOf("Music"));
		music.findViewById(R.id.item_update_btn_ignore).performClick();
		runFor(500);
		// An empty set is passed as the default for when nothing has been stored.
		assertTrue(SettingUtils.getSkipedApps(manage, new HashSet<String>()).contains("com.example.music"));
		// If the ignored app's row is still shown, its ignore button must now carry the
		// skip-delete label.
		for (View row : updateRows(manage)) {
			if ("Music".equals(text(row, R.id.tv_app_name))) {
				assertEquals(manage.getString(R.string.manage_update_skip_app_delete),
						text(row, R.id.item_update_btn_ignore));
			}
		}
	}

	@Test
	public void anIgnoredAppStaysOutOfTheUpdatesOnTheNextVisit() throws Exception {
		install("com.example.weather", 30, "Weather");
		install("com.example.music", 80, "Music");
		// The app is put in the skip set before the page loads, so the page must sort it out on
		// its own.
		SettingUtils.addSkipUpdateApp(RuntimeEnvironment.getApplication(), "com.example.music");
		final FragmentActivity manage = openManagePage(ManageActivity.POSITION_INDEX_UPDATE);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the first entry, then runs the looper 300 ms more so both lists are
				// complete before their sizes are checked.
				return !HiAppBaseStore.updateList.isEmpty();
			}
		}, 20000);
		runFor(300);
		assertEquals(1, HiAppBaseStore.updateList.size());
		assertEquals("com.example.weather", HiAppBaseStore.updateList.get(0).getMobileAppInfo().getPackageName());
		assertEquals(1, HiAppBaseStore.skipUpdateList.size());
		assertEquals("com.example.music", HiAppBaseStore.skipUpdateList.get(0).getMobileAppInfo().getPackageName());
	}

	// ------------------------------------------------------------------ helpers

	private static void install(String pkg, long versionCode, String label) {
		// Unlike the uninstall page's helper, no APK file is written; the source path is only a
		// string.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// The version name is built from the code, so 30 gives "30.0".
		info.versionName = versionCode + ".0";
		info.setLongVersionCode(versionCode);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir;
		info.firstInstallTime = System.currentTimeMillis() - 86400000L;
		info.lastUpdateTime = info.firstInstallTime;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static List<View> updateRows(FragmentActivity activity) {
		List<View> rows = new ArrayList<View>();
		// Searches the whole window rather than one list, collecting every shown view with the
		// update row id.
		collect(activity.getWindow().getDecorView(), R.id.app_update_item, rows);
		return rows;
	}

	private static void collect(View view, int id, List<View> found) {
		// isShown also requires every ancestor to be visible, so rows in hidden parts of the
		// window are left out.
		if (view.getId() == id && view.isShown()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}
}
