/*
 * Robolectric tests that open a label list, tap the first app row's list button and follow the
 * resulting download: the DownloadTask state, the saved file, the button text and progress, the
 * notification, and the installer intent. They run on Wi-Fi and on mobile data. setNetwork changes
 * the network by swapping the shadow active network, broadcasting the change and idling the main
 * looper, so the app's receivers have run before the next step. waitFinished is the shared wait:
 * it polls downloadTaskOf until the task is Finished and then lets the app keep running briefly.
 * setUp resets consent, singletons and MOBILE_STATUS before each test.
 */
package com.zalmevik.hiphone.base.adapter;

import static com.zalmevik.hiphone.appstore.AppTestSupport.appPackageOfRow;
import static com.zalmevik.hiphone.appstore.AppTestSupport.consented;
import static com.zalmevik.hiphone.appstore.AppTestSupport.downloadTaskOf;
import static com.zalmevik.hiphone.appstore.AppTestSupport.firstAppRow;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.listButtonText;
import static com.zalmevik.hiphone.appstore.AppTestSupport.openLabelList;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.shownDialogFragment;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.bean.state.Pause;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Download and install from a list button, and the mobile-data branch of the same button,
 * on a label list of apps served by the stand-in store server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppItemHolderDownloadTest {

	/**
	 * Started once for the class and stopped after the last test; every test downloads from it.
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
		// A static flag, so a value left by an earlier test would otherwise carry over.
		HiAppBaseStore.MOBILE_STATUS = false;
	}

	@Test
	public void downloadButtonDownloadsTheServedFileAndOffersInstall() throws Exception {
		// On Wi-Fi the button starts downloading without asking first.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		FragmentActivity list = openLabelList("工具");
		View row = firstAppRow(list);
		String pkg = appPackageOfRow(row);
		assertEquals(list.getString(R.string.app_detail_download_download), listButtonText(row));

		row.findViewById(R.id.app_list_button).performClick();

		DownloadTask task = waitFinished(pkg);
		File apk = task.getSaveFile();
		assertTrue(apk + " missing", apk.isFile());
		// A saved file whose length equals the task's app size shows the download finished
		// completely.
		assertEquals(task.getAppSize(), apk.length());
		final String install = list.getString(R.string.app_detail_download_install);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return install.equals(listButtonText(row));
			}
		}, 5000);
		assertEquals(install, listButtonText(row));
		// The button itself is the ProgressBar, and it reads 100 once the download is done.
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.app_list_button)).getProgress());

		final String waitInstall = list.getString(R.string.download_notification_download_wait_install);
		final DownloadTask finished = task;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Looks the notification up by the task's id; see notificationFor.
				Notification n = notificationFor(finished);
				return n != null && waitInstall.equals(n.extras.getString(Notification.EXTRA_TEXT));
			}
		}, 5000);
		Notification notification = notificationFor(task);
		assertNotNull("no notification for the finished download", notification);
		assertEquals(waitInstall, notification.extras.getString(Notification.EXTRA_TEXT));
		// The installer was started by the app after the download finished. waitFinished's extra
		// run time leaves room for it.
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the installer was not opened", installer);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// Clears earlier starts, so that the intent read below can only come from the notification
		// tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Fires the notification's PendingIntent; runFor then lets the app handle it before the
		// next started activity is read.
		notification.contentIntent.send();
		runFor(500);
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("tapping the notification did not open the installer", again);
		assertEquals("application/vnd.android.package-archive", again.getType());
	}

	/** Mobile data, "ask" setting: the button asks; "wait for Wi-Fi" keeps the task until Wi-Fi comes back. */
	@Test
	public void onMobileDataTheButtonAsksAndWifiStartsTheWaitingTask() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// Flow type 0 is the value in a fresh setting, which is the "ask" case this test covers.
		assertEquals(0, SettingUtils.getFlowType(RuntimeEnvironment.getApplication()));
		FragmentActivity list = openLabelList("工具");
		View row = firstAppRow(list);
		String pkg = appPackageOfRow(row);

		row.findViewById(R.id.app_list_button).performClick();
		// Gives the dialog time to be shown before it is looked up.
		runFor(300);
		DialogFragment dialog = shownDialogFragment(list);
		assertNotNull("no mobile-data dialog", dialog);
		// No task may exist until the user has answered the dialog.
		assertNull("the download started without asking", downloadTaskOf(pkg));
		String notice = ((TextView) dialog.getDialog().findViewById(R.id.tv_show_disclaimer)).getText().toString();
		View buttons = dialog.getDialog().getWindow().getDecorView();
		assertEquals(list.getString(R.string.order_download_color), text(buttons, R.id.tv_dlg_confirm));
		assertEquals(list.getString(R.string.main_download_button_confirm), text(buttons, R.id.tv_dlg_cancel));

		// The confirm view carries the wait-for-Wi-Fi choice; the cancel view carries continue.
		dialog.getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		runFor(1000);
		DownloadTask task = downloadTaskOf(pkg);
		assertNotNull("no waiting task after choosing Wi-Fi", task);
		assertTrue(notice, notice.contains(UtilTools.appSizeToString(task.getAppSize())));
		// Store type 1 with 0 bytes downloaded is the waiting task. It changes to 0 once Wi-Fi
		// brings it to Finished.
		assertEquals(1, task.getStoreType());
		assertEquals(0, task.getDownloadSize());

		setNetwork(ConnectivityManager.TYPE_WIFI);
		task = waitFinished(pkg);
		assertEquals(0, task.getStoreType());
	}

	/** "Don't ask again" with "continue" downloads now and keeps downloading on mobile data without asking. */
	@Test
	public void continueWithDontAskAgainDownloadsNowAndStopsAsking() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		FragmentActivity list = openLabelList("工具");
		View row = firstAppRow(list);
		String pkg = appPackageOfRow(row);

		row.findViewById(R.id.app_list_button).performClick();
		runFor(300);
		Dialog dialog = shownDialogFragment(list).getDialog();
		// The box is ticked before continue is pressed, so the choice is saved; flow type 2 is
		// what the test then expects.
		dialog.findViewById(R.id.cb_never_show).performClick();
		dialog.findViewById(R.id.tv_dlg_cancel).performClick();
		waitFinished(pkg);
		assertEquals(2, SettingUtils.getFlowType(list));

		// getChildAt counts the list's attached child views, so index 1 is the second row on
		// screen.
		View second = ((ListView) list.findViewById(R.id.refresh_listview)).getChildAt(1);
		String pkg2 = appPackageOfRow(second);
		second.findViewById(R.id.app_list_button).performClick();
		runFor(300);
		// With flow type 2 saved, a second download on mobile data opens no dialog.
		assertNull("asked again", shownDialogFragment(list));
		waitFinished(pkg2);
	}

	/** A download running when the phone drops from Wi-Fi to mobile data is paused, and the pages are told. */
	@Test
	public void droppingToMobileDataPausesTheRunningDownload() throws Exception {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		FragmentActivity list = openLabelList("工具");
		View row = firstAppRow(list);
		String pkg = appPackageOfRow(row);

		row.findViewById(R.id.app_list_button).performClick();
		// Switches to mobile data right after the tap, while the download is still running.
		setNetwork(ConnectivityManager.TYPE_MOBILE);

		DownloadTask task = downloadTaskOf(pkg);
		assertTrue("state " + task.getState(), task.getState() instanceof Pause);
		Intent told = null;
		// Keeps the last broadcast that has the pause action, in case several were sent.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Const.getPauseTaskAction(list).equals(sent.getAction())) {
				told = sent;
			}
		}
		assertNotNull("no pause broadcast", told);
		// The extra reports how many tasks were paused; one download was running, so it is 1.
		assertEquals(1, told.getIntExtra("KEY_APPSTORE_PAUSETASK_NUMS", 0));
		// After 1.5 seconds on mobile data the task is still paused, so it does not resume by
		// itself.
		runFor(1500);
		assertTrue("state " + task.getState(), task.getState() instanceof Pause);
	}

	// ------------------------------------------------------------------ helpers

	private static void setNetwork(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available network of the given type, with subtype 0.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls until the task for pkg exists and is Finished, waiting up to the 30000 passed to
	 * waitFor. The asserts after the wait report the task's state if it never finished.
	 */
	private static DownloadTask waitFinished(final String pkg) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				DownloadTask task = downloadTaskOf(pkg);
				return task != null && task.getState() instanceof Finished;
			}
		}, 30000);
		DownloadTask task = downloadTaskOf(pkg);
		assertNotNull("no task for " + pkg, task);
		assertTrue("state " + task.getState(), task.getState() instanceof Finished);
		// the app's finish thread opens the installer right after
		runFor(1000);
		return task;
	}

	/**
	 * The app posts the download notification under the task id cast to int, so the same cast
	 * finds it here.
	 */
	private static Notification notificationFor(DownloadTask task) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification((int) task.getTaskId());
	}
}
