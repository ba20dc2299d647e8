/*
 * Tests RecommandAppsActivity, opened with the intent that MainPageActivity starts once the start
 * page is passed. offer() captures that intent, whose key_recommand_list extra holds the groups
 * shown, one page per group. Each test sets the active network, builds the screen with show() and
 * clicks through with the next button. It then checks the download tasks, looked up by package
 * name and version code, and their store type: 0 when an app downloads at once and 1 when it is
 * queued. Singletons are rebuilt before each test, and a test does not end while a download is
 * running.
 */
package com.zalmevik.hiphone.base.ui.recommand;

import static com.zalmevik.hiphone.appstore.AppTestSupport.idleUntil;
import static com.zalmevik.hiphone.appstore.AppTestSupport.passStartPage;
import static com.zalmevik.hiphone.appstore.AppTestSupport.shownDialogFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.After;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The essential-apps screen that the main page opens on the first run, with the stand-in server's
 * groups: the first four apps come ticked, the button pages through the groups and installs the
 * ticked apps at the end, asking first when not on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RecommandAppsActivityTest {

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestSupport.startStoreServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The download engine and file provider singletons are made again for this test's Application. */
	@Before
	public void freshApp() throws Exception {
		AppTestSupport.freshSingletons(RuntimeEnvironment.getApplication());
	}

	/** Downloads a test started end within it, so none finishes into the next test's Application. */
	@After
	public void downloadsSettled() throws Exception {
		// Polls for up to 60 s until no task of the download context is in the Downloading state.
		AppTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (DownloadTask task : HiCommonService.getInstance().getDownloadContext().getAllTasks()) {
					if (task.getState() instanceof Downloading) {
						return false;
					}
				}
				return true;
			}
		}, 60000);
	}

	@Test
	public void onWifiInstallDownloadsTheTickedApps() throws Exception {
		Intent offer = offer();
		// The first group's apps, in the order the first page lists them.
		List<MobileAppInfo> first = groups(offer).get(0).getMobileAppInfos();
		network(ConnectivityManager.TYPE_WIFI);
		RecommandAppsActivity screen = show(offer);
		Button next = (Button) screen.findViewById(R.id.btn_next);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_content);

		// With four apps ticked, the description counts 4, while the first page lists 6 apps.
		assertEquals(screen.getString(R.string.reco_select_apps, 4), text(screen, R.id.tv_desc));
		assertEquals(6, list(screen, 0).getAdapter().getItemCount());
		assertEquals(screen.getString(R.string.recommand_next), next.getText().toString());

		// The first click only turns to the next page, where the button label becomes install.
		next.performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(screen.getString(R.string.recommand_install), next.getText().toString());

		// The second click installs: each of the four ticked apps gets a task with store type 0,
		// the fifth, unticked, gets none, and the screen closes.
		next.performClick();
		idle();
		for (int i = 0; i < 4; i++) {
			DownloadTask task = task(first.get(i));
			assertNotNull(first.get(i).getPackageName() + " not downloading", task);
			assertEquals(0, task.getStoreType());
		}
		assertNull(task(first.get(4)));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void untickingEveryAppEndsWithFindMoreAndNoDownload() throws Exception {
		Intent offer = offer();
		network(ConnectivityManager.TYPE_WIFI);
		RecommandAppsActivity screen = show(offer);
		Button next = (Button) screen.findViewById(R.id.btn_next);
		int tasks = HiCommonService.getInstance().getDownloadContext().getAllTasks().size();

		// Clicking the first four rows of page 0 unticks the four preticked apps; the rows exist
		// because show() let layout run.
		RecyclerView apps = list(screen, 0);
		for (int i = 0; i < 4; i++) {
			apps.getChildAt(i).performClick();
		}
		assertEquals(screen.getString(R.string.reco_select_tip), text(screen, R.id.tv_desc));
		next.performClick();
		idle();
		// With nothing ticked, the last page's button offers to find more instead of installing.
		assertEquals(screen.getString(R.string.recommand_find_more), next.getText().toString());

		next.performClick();
		idle();
		assertTrue(screen.isFinishing());
		// An unchanged task count shows that no download was added.
		assertEquals(tasks, HiCommonService.getInstance().getDownloadContext().getAllTasks().size());
	}

	@Test
	public void offWifiInstallAsksAndWaitingForWifiQueuesTheApps() throws Exception {
		Intent offer = offer();
		List<MobileAppInfo> first = groups(offer).get(0).getMobileAppInfos();
		network(ConnectivityManager.TYPE_MOBILE);
		RecommandAppsActivity screen = show(offer);
		Button next = (Button) screen.findViewById(R.id.btn_next);

		next.performClick();
		idle();
		next.performClick();
		idle();
		// On mobile data the install click shows a dialog fragment instead of downloading, and the
		// screen stays open.
		DialogFragment ask = shownDialogFragment(screen);
		assertNotNull("no mobile-data question", ask);
		assertFalse(screen.isFinishing());

		// Confirming the dialog queues the four ticked apps with store type 1 and closes the
		// screen.
		ask.getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		idle();
		for (int i = 0; i < 4; i++) {
			DownloadTask task = task(first.get(i));
			assertNotNull(first.get(i).getPackageName() + " not queued", task);
			assertEquals(1, task.getStoreType());
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void offWifiWithContinueFlowDownloadsTheAppsAndCloses() throws Exception {
		Intent offer = offer();
		List<MobileAppInfo> first = groups(offer).get(0).getMobileAppInfos();
		network(ConnectivityManager.TYPE_MOBILE);
		// With the flow setting at continue, mobile data is used without asking: no dialog
		// appears, and store type is 0 as on Wi-Fi.
		SettingUtils.setFlowType(RuntimeEnvironment.getApplication(), SettingUtils.FLOW_TYPE_CONTINUE);
		RecommandAppsActivity screen = show(offer);
		Button next = (Button) screen.findViewById(R.id.btn_next);

		next.performClick();
		idle();
		next.performClick();
		idle();
		assertNull(shownDialogFragment(screen));
		for (int i = 0; i < 4; i++) {
			DownloadTask task = task(first.get(i));
			assertNotNull(first.get(i).getPackageName() + " not downloading", task);
			assertEquals(0, task.getStoreType());
		}
		assertTrue(screen.isFinishing());
	}

	@Test
	public void skipClosesWithoutDownloading() throws Exception {
		Intent offer = offer();
		RecommandAppsActivity screen = show(offer);
		int tasks = HiCommonService.getInstance().getDownloadContext().getAllTasks().size();

		// The skip control closes the screen and leaves the task count unchanged.
		screen.findViewById(R.id.tx_skip).performClick();
		idle();

		assertTrue(screen.isFinishing());
		assertEquals(tasks, HiCommonService.getInstance().getDownloadContext().getAllTasks().size());
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * From the launcher to the main page (notice accepted, permissions granted, start picture
	 * skipped) and on to the intent with which the main page offers the essential apps.
	 */
	private static Intent offer() throws Exception {
		Intent next = passStartPage();

		// The main page is built with the intent that passStartPage returns; the shadow records
		// the activities it starts.
		final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
		final Intent[] offer = new Intent[1];
		// Drains every started intent on each pass, so the essential-apps intent is found even
		// when other activities were started before it; the callable returns true once it is seen.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent started;
				while ((started = shadowOf(main).getNextStartedActivity()) != null) {
					// Intents without a component are passed over.
					if (started.getComponent() != null
							&& RecommandAppsActivity.class.getName().equals(started.getComponent().getClassName())) {
						offer[0] = started;
					}
				}
				return offer[0] != null;
			}
		});
		assertNotNull("the main page offered no essential apps", offer[0]);
		return offer[0];
	}

	private static RecommandAppsActivity show(Intent offer) {
		// setup runs the activity up to resume; the extra 100 ms of looper time lets posted layout
		// and page work finish before the test reads views.
		RecommandAppsActivity screen = Robolectric.buildActivity(RecommandAppsActivity.class, offer).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static List<MobileAppListReply> groups(Intent offer) {
		// The extra is an ArrayList of MobileAppListReply, one element per page, so the cast is
		// unchecked.
		return (ArrayList<MobileAppListReply>) offer.getSerializableExtra("key_recommand_list");
	}

	private static RecyclerView list(RecommandAppsActivity screen, int page) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_content);
		// Takes the page fragment from the pager's own adapter; getView returns null until that
		// fragment is created, so show() must come first.
		Fragment fragment = ((RecoFragmentAdapter) pager.getAdapter()).getItem(page);
		return (RecyclerView) fragment.getView().findViewById(R.id.list_app);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static DownloadTask task(MobileAppInfo app) {
		// Null when no task exists for that package and version code.
		return HiCommonService.getInstance().getDownloadContext()
				.getDownloadTaskByPackageNameAndVersionCode(app.getPackageName(), app.getVersionCode());
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the given type the active network, connected and available; the tests use
		// TYPE_WIFI or TYPE_MOBILE to choose whether install asks first.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void idle() {
		// Runs everything now due on the main looper, such as work posted by a click.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
