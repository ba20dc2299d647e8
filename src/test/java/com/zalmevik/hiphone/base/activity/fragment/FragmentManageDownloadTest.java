/*
 * Drives the download manager page of ManageActivity under Robolectric against a local store
 * server started once for the whole class. Each test builds download tasks with UtilTools from the
 * server's app list, opens the page with openManagePage, and polls the page's ListView until the
 * expected rows appear before checking names, button labels and section headers. The tasks live in
 * the download engine reached through HiCommonService, which is why setUp rebuilds the singletons
 * before every test. The first test also resumes a paused task and deletes a finished one through
 * the confirmation dialog, checking the engine, the file on disk and the list.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import static com.zalmevik.hiphone.appstore.AppTestSupport.consented;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.openManagePage;
import static com.zalmevik.hiphone.appstore.AppTestSupport.progressBarText;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.shownDialogFragment;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.storeAppsWithLabel;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitDownloadFinished;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.AppDetailActivity;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The download manager page (ManageActivity with KEY_TYPE 3), with tasks made by the app's
 * own task builder for apps served by the stand-in store server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentManageDownloadTest {

	/**
	 * Shared by every test in the class: started once before the first test and stopped after the
	 * last.
	 */
	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server returned here must stay reachable until stopServer stops it, since the page's
		// requests go to it.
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
		// Consent is recorded before the singletons are rebuilt, so the rebuilt ones start from a
		// user who already accepted the notice.
		consented(app);
		freshSingletons(app);
		// A static flag, so it is reset here to keep a value set by an earlier test from carrying
		// over.
		HiAppBaseStore.MOBILE_STATUS = false;
	}

	@Test
	public void listsTasksBySectionResumesAPausedOneAndDeletesARecord() throws Exception {
		// The test takes the first two apps returned for this label, so the server must serve at
		// least two with it.
		List<MobileAppInfo> apps = storeAppsWithLabel("工具");
		DownloadTask done = UtilTools.getDownloadTaskByMobileAppInfoNew(apps.get(0), 0, "16", "0",
				HiAppBaseStore.PERMISSION, -1, false, false, "", -1, null);
		// This task is started and waited on until it finishes, so the page lists it as a record
		// with an install button.
		UtilTools.doDowbloadTaskNew(done, null, -1);
		waitDownloadFinished(done);
		DownloadTask paused = UtilTools.getDownloadTaskByMobileAppInfoNew(apps.get(1), 0, "16", "1",
				HiAppBaseStore.PERMISSION, -1, false, false, "", -1, null);
		// This task is only registered and never started, which the page shows in the task section
		// with a continue button.
		UtilTools.updateDownloadTaskSubscribeType(paused, false);

		final FragmentActivity manage = openManagePage(ManageActivity.POSITION_INDEX_DOWNLOAD);
		// The list fills in asynchronously, so the test polls for up to 5000 ms until both rows
		// are attached.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return taskRows(manage).size() == 2;
			}
		}, 5000);
		List<View> rows = taskRows(manage);
		assertEquals(2, rows.size());
		// The in-progress task comes first and the finished record second, matching the two
		// section headers checked below.
		assertEquals(paused.getAppName(), name(rows.get(0)));
		assertEquals(manage.getString(R.string.app_detail_download_continue), buttonText(rows.get(0)));
		assertEquals(done.getAppName(), name(rows.get(1)));
		assertEquals(manage.getString(R.string.app_detail_download_install), buttonText(rows.get(1)));
		// Each header formats its count into the string: one task in progress and one finished
		// record.
		assertEquals(manage.getString(R.string.fragment_manage_download_task, 1),
				text(manage, R.id.fragment_download_manage_item0_tv));
		assertEquals(manage.getString(R.string.fragment_manage_download_record, 1),
				text(manage, R.id.fragment_download_manage_item1_tv));

		// Clicking the continue button on the paused row resumes its download, and the next call
		// blocks until it finishes.
		rows.get(0).findViewById(R.id.fragment_download_manage_item2_btn_0).performClick();
		waitDownloadFinished(paused);

		// The save file is captured before deletion so its absence can be checked afterwards.
		File apk = done.getSaveFile();
		assertTrue(apk.isFile());
		// Rows are read again because the list may have replaced its child views while the resumed
		// download ran; the second row's icon starts the delete.
		taskRows(manage).get(1).findViewById(R.id.fragment_download_manage_item2_iv_1).performClick();
		// Lets the main looper run so the confirmation dialog is actually shown before it is
		// looked up.
		runFor(300);
		DialogFragment confirm = shownDialogFragment(manage);
		assertNotNull("no delete confirmation", confirm);
		confirm.getDialog().findViewById(R.id.button_sure).performClick();
		// Gives the deletion time to reach the engine, the file system and the list before the
		// checks below.
		runFor(500);
		// The deletion is checked in three places: the engine's task list, the APK on disk, and
		// every remaining row.
		assertFalse("the deleted task is still in the engine",
				HiCommonService.getInstance().getDownloadContext().getAllTasks().contains(done));
		assertFalse("the file of the deleted task is still there", apk.exists());
		for (View row : taskRows(manage)) {
			assertFalse("the deleted task is still listed", done.getAppName().equals(name(row)));
		}
	}

	@Test
	public void withoutTasksThePageSaysSo() throws Exception {
		// No tasks are created here, so after the looper runs for 300 ms the empty prompt must be
		// showing and the list must hold no task rows.
		FragmentActivity manage = openManagePage(ManageActivity.POSITION_INDEX_DOWNLOAD);
		runFor(300);
		assertEquals(View.VISIBLE, manage.findViewById(R.id.fragment_manage_download_no_task_prompt).getVisibility());
		assertTrue(taskRows(manage).isEmpty());
	}

	@Test
	public void tappingATaskOpensTheAppPage() throws Exception {
		MobileAppInfo app = storeAppsWithLabel("工具").get(0);
		DownloadTask task = UtilTools.getDownloadTaskByMobileAppInfoNew(app, 0, "16", "0",
				HiAppBaseStore.PERMISSION, -1, false, false, "", -1, null);
		// Registered without starting, so exactly one row appears.
		UtilTools.updateDownloadTaskSubscribeType(task, false);
		final FragmentActivity manage = openManagePage(ManageActivity.POSITION_INDEX_DOWNLOAD);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return taskRows(manage).size() == 1;
			}
		}, 5000);

		ListView list = (ListView) manage.findViewById(R.id.fragment_manage_download_list);
		View row = taskRows(manage).get(0);
		// Simulates a tap as ListView delivers it, passing the row's adapter position, so the
		// page's item click listener runs.
		list.performItemClick(row, list.getPositionForView(row), 0);

		// Robolectric records started activities instead of launching them, so the intent is read
		// back from the activity's shadow.
		Intent detail = shadowOf(manage).getNextStartedActivity();
		assertNotNull("no page opened", detail);
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	private static List<View> taskRows(FragmentActivity activity) {
		// Only the list's attached children are scanned, so rows scrolled off screen are not
		// returned; children without a name view, such as section headers, are skipped.
		List<View> rows = new ArrayList<View>();
		ListView list = (ListView) activity.findViewById(R.id.fragment_manage_download_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.fragment_download_manage_item2_name) != null) {
				rows.add(child);
			}
		}
		return rows;
	}

	private static String text(FragmentActivity activity, int id) {
		// Assumes the view with this id is a TextView; any other type fails with a
		// ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.fragment_download_manage_item2_name)).getText().toString();
	}

	private static String buttonText(View row) throws Exception {
		// The row's button is a progress-bar widget, so its label is read through progressBarText
		// rather than as plain text.
		return progressBarText(row.findViewById(R.id.fragment_download_manage_item2_btn_0));
	}
}
