/*
 * Tests the launcher start page under Robolectric against a store server that runs for the whole
 * class. Each test opens StartPageActivity with the package's launch intent through launch(), or
 * through acceptedStart(), which adds accepting the notice and granting permissions. Permission
 * answers are fed back as the activity result of the request intent, as the system does. Timed
 * behaviour is driven by moving the main looper's clock with idleFor. waitUntil, by contrast, only
 * drains the looper while wall-clock time passes for the app's threads, so countdowns advance only
 * when a test moves the clock. Shared state between tests includes SettingUtils preferences, the
 * static HiAppBaseStore.isSafe, and granted permissions.
 */
package com.zalmevik.hiphone.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.appstore.activity.StartPageActivity;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start page as the launcher opens it: the network notice and its links, the permission
 * requests, the start picture the stand-in server names with its countdown and skip button, the
 * one-click install grid of its next start page and the splash ad on later starts, and the offline
 * page without a network.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartPageBaseActivityTest {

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
	public void decliningNetNoticeClosesStartPage() throws Exception {
		StartPageActivity start = launch();
		DialogFragment notice = waitForNotice(start);

		notice.getDialog().findViewById(R.id.tv_dlg_cancel).performClick();
		idle();

		// Declining finishes the page without opening anything or asking for any permission, and
		// the notice stays due for the next start.
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNull(shadowOf(start).getLastRequestedPermission());
		assertFalse(HiAppBaseStore.isSafe);
		assertTrue(SettingUtils.isNeedShowNetNotice(start, true));
	}

	@Test
	public void acceptingWithNeverShowUntickedAsksAgainOnNextStart() throws Exception {
		StartPageActivity start = launch();
		Dialog notice = waitForNotice(start).getDialog();
		((CheckBox) notice.findViewById(R.id.cb_never_show)).setChecked(false);
		((CheckBox) notice.findViewById(R.id.wlan_free_update)).setChecked(false);

		// Both boxes are unticked before confirming: never-show and WLAN-only updates.
		notice.findViewById(R.id.tv_dlg_confirm).performClick();
		idle();

		// Each read uses a default that is the opposite of the expected result, so these checks
		// pass only on stored values. Accepting the notice also sets isSafe and requests
		// permissions.
		assertTrue(HiAppBaseStore.isSafe);
		assertNotNull(shadowOf(start).getLastRequestedPermission());
		assertTrue(SettingUtils.isNeedShowNetNotice(start, false));
		assertFalse(SettingUtils.isAutoUpdateOnlyWifi(start, true));
		// Because never-show was unticked, a new launch shows the notice again.
		StartPageActivity again = launch();
		assertNotNull(waitForNotice(again));
	}

	@Test
	public void agreementPageWithoutNetworkOffersNetworkSettings() throws Exception {
		StartPageActivity start = launch();
		DialogFragment notice = waitForNotice(start);
		TextView links = (TextView) notice.getDialog().findViewById(R.id.tv_show_point_link);
		((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class)[0].onClick(links);
		// The oldest start is the agreement page opened by the first link.
		Intent agreement = started(start).get(0);
		ConnectivityManager cm = (ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed after the agreement intent has been captured but before its page
		// is built, so the page opens offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		AppNoticeActivity page = Robolectric.buildActivity(AppNoticeActivity.class, agreement).setup().get();

		assertEquals(View.VISIBLE, page.findViewById(R.id.wifi_set_view).getVisibility());
	}

	@Test
	public void noticeLinksOpenAgreementAndPrivacyPages() throws Exception {
		StartPageActivity start = launch();
		DialogFragment notice = waitForNotice(start);
		TextView links = (TextView) notice.getDialog().findViewById(R.id.tv_show_point_link);
		// Exactly two links are expected: the first opens the user agreement and the second opens
		// the privacy page.
		ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
		assertEquals(2, spans.length);

		spans[0].onClick(links);
		spans[1].onClick(links);
		// Returned in start order, so index 0 comes from the first span and index 1 from the
		// second.
		List<Intent> pages = started(start);
		Intent agreement = pages.get(0);
		Intent privacy = pages.get(1);

		assertEquals(AppNoticeActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals(start.getString(R.string.user_dis), agreement.getStringExtra("app_url_name"));
		assertEquals(AppNoticeActivity.class.getName(), privacy.getComponent().getClassName());
		assertEquals(start.getString(R.string.safe_dis), privacy.getStringExtra("app_url_name"));
		// The two pages must load different addresses.
		assertFalse(agreement.getStringExtra("appurl").equals(privacy.getStringExtra("appurl")));

		AppNoticeActivity page = Robolectric.buildActivity(AppNoticeActivity.class, agreement).setup().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv));
		// The web view loads exactly the address passed in the appurl extra.
		assertEquals(agreement.getStringExtra("appurl"), web.getLastLoadedUrl());
		// Back on the agreement page starts the start page again instead of simply returning to
		// it.
		page.onBackPressed();
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(StartPageActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void permissionsRefusedForGoodClearAppData() throws Exception {
		StartPageActivity start = launch();
		// Confirming the notice is what triggers the permission request that is answered below.
		waitForNotice(start).getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		idle();
		assertTrue(HiAppBaseStore.isSafe);
		ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
		assertNotNull(request);

		// With no rationale set on the shadow package manager, the denial counts as final.
		answer(start, request, PackageManager.PERMISSION_DENIED);

		ActivityManager am = (ActivityManager) start.getSystemService(Context.ACTIVITY_SERVICE);
		// A final refusal clears the app's user data and never opens the main page.
		assertTrue(shadowOf(am).isApplicationUserDataCleared());
		assertNull(mainPageStarted(start));
	}

	@Test
	public void permissionsRefusedWithRationaleAreAskedAgain() throws Exception {
		StartPageActivity start = launch();
		waitForNotice(start).getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		idle();
		ShadowActivity.PermissionsRequest first = shadowOf(start).getLastRequestedPermission();
		PackageManager pm = start.getPackageManager();
		// With a rationale flagged for both permissions, the denial counts as one the user may
		// revisit, so the page asks again instead of clearing its data.
		shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);

		answer(start, first, PackageManager.PERMISSION_DENIED);

		ShadowActivity.PermissionsRequest again = shadowOf(start).getLastRequestedPermission();
		assertNotSame(first, again);
		// The new request is a separate object that asks for the same permissions, in the same
		// order.
		assertEquals(Arrays.asList(first.requestedPermissions), Arrays.asList(again.requestedPermissions));
		ActivityManager am = (ActivityManager) start.getSystemService(Context.ACTIVITY_SERVICE);
		assertFalse(shadowOf(am).isApplicationUserDataCleared());
	}

	@Test
	public void startPictureCountsDownToMainPageOnce() throws Exception {
		final StartPageActivity start = acceptedStart();
		final Button countDown = (Button) start.findViewById(R.id.bt_time_count_down);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countDown.getVisibility() == View.VISIBLE;
			}
		});

		assertEquals(View.VISIBLE, start.findViewById(R.id.start_type_image).getVisibility());
		// The label is digits, then two spaces, then the btn_skip string, for example a count
		// followed by the skip text.
		assertTrue(countDown.getText().toString().matches("\\d+  " + start.getString(R.string.btn_skip)));
		assertNull(mainPageStarted(start));

		List<Intent> mains = new ArrayList<Intent>();
		// Twelve one-second steps of the looper clock run the whole countdown. The main-page
		// starts are collected at each step, so a second start caused by the timer would show as a
		// second entry.
		for (int i = 0; i < 12; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next;
			while ((next = mainPageStarted(start)) != null) {
				mains.add(next);
			}
		}
		assertEquals(1, mains.size());
		assertTrue(start.isFinishing());
	}

	@Test
	public void skipOpensMainPageAtOnceAndCountdownOpensNoSecond() throws Exception {
		final StartPageActivity start = acceptedStart();
		final Button countDown = (Button) start.findViewById(R.id.bt_time_count_down);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countDown.getVisibility() == View.VISIBLE;
			}
		});

		// The countdown button doubles as the skip button.
		countDown.performClick();

		assertNotNull(mainPageStarted(start));
		assertTrue(start.isFinishing());
		// Twelve more seconds cover whatever was left of the countdown, so any late timer start
		// would surface here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertNull(mainPageStarted(start));
	}

	@Test
	public void tappingStartPictureOpensMainPageThenItsTarget() throws Exception {
		final StartPageActivity start = acceptedStart();
		final View picture = start.findViewById(R.id.start_type_image);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return picture.getVisibility() == View.VISIBLE;
			}
		});

		picture.performClick();

		List<Intent> pages = started(start);
		// A tap on the picture starts two activities: the main page, followed by the picture's
		// target.
		Intent main = pages.get(pages.size() - 2);
		Intent target = pages.get(pages.size() - 1);
		assertEquals(MainPageActivity.class.getName(), main.getComponent().getClassName());
		// The data's start page promotes the app 1012 (object type 0): its detail page opens.
		assertEquals(AppDetailActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(1012L, target.getLongExtra("appId", -1));
		// The detail page also gets parent_type "1" and parent_msg "301", alongside appId 1012.
		assertEquals("1", target.getStringExtra("parent_type"));
		assertEquals("301", target.getStringExtra("parent_msg"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertNull(mainPageStarted(start));
	}

	@Test
	public void laterStartWithStartPageSeenTriesSplashAdThenMainPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sets up the preferences of a later start: the notice was answered, the current version
		// was recorded, the start picture is no longer needed, and the app has started before.
		SettingUtils.setNeedShowNetNotice(app, false);
		SettingUtils.setLastAppVersion(app, UtilTools.getVersionName());
		SettingUtils.setNeedShowStartupPage(app, false);
		SettingUtils.setHaveStartedAPP(app);
		// As the Application sets it on a start where the notice was accepted before.
		HiAppBaseStore.isSafe = true;
		// Grants both permissions in advance, so that no permission request interrupts the start.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

		final StartPageActivity start = launch();
		// Peeks without popping, so that mainPageStarted below still finds the start.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(start).peekNextStartedActivity() != null;
			}
		});

		assertNotNull(mainPageStarted(start));
		assertNull(waitForNoticeOrNull(start));
		// The start picture stays hidden on this later start.
		assertEquals(View.GONE, start.findViewById(R.id.start_type_image).getVisibility());
	}

	@Test
	public void laterStartShowsTheDatasAppGridWhoseInstallQueuesTheirDownloads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Rebuilds the app singletons so that the download tasks checked below start from an empty
		// set.
		AppTestSupport.freshSingletons(app);
		// A full first start, so that the second launch below counts as a later start.
		final View picture = acceptedStart().findViewById(R.id.start_type_image);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return picture.getVisibility() == View.VISIBLE;
			}
		});
		// As the main page does once the first-run recommended list was shown.
		SettingUtils.setHaveShowHotApps(app);
		// Waiting for Wi-Fi: the install queues the downloads and starts none.
		SettingUtils.setFlowType(app, 1);

		// The second launch, which shows the app grid from the start-page data.
		final StartPageActivity start = launch();
		final View grid = start.findViewById(R.id.ll_main_list);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getVisibility() == View.VISIBLE;
			}
		});
		// Lets the grid finish filling after it has become visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		List<String> names = AppTestSupport.texts(start.findViewById(R.id.start_apps_gridview));
		// All six app names appear in the order the data gives them.
		assertEquals(Arrays.asList("天气通", "音乐盒", "新闻速递", "外卖到家", "健身打卡", "消消乐"), names);
		start.findViewById(R.id.start_apps_download).performClick();
		// Checks two of the six packages, the first and the last names in the grid. Each has a
		// task with store type 1, because flow type 1 makes the install queue downloads instead of
		// starting them.
		for (String pkg : Arrays.asList("com.example.weather", "com.example.game.match")) {
			assertEquals(pkg, 1, AppTestSupport.downloadTaskOf(pkg).getStoreType());
		}
		// After the install, the main page opens with the DOWNLOADTASK action.
		assertEquals("DOWNLOADTASK", mainPageStarted(start).getStringExtra("ACTION"));
	}

	@Test
	public void startWithoutNetworkGoesToOfflinePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingUtils.setNeedShowNetNotice(app, false);
		// Consent and permissions are already in place, so the missing network is the only thing
		// that decides where the start goes.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		StartPageActivity start = launch();
		// Runs the posted start-up work that makes the choice between the offline page and the
		// main page.
		idle();

		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(OfflineActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aNewIntentRedirectsWithItsOwnExtras() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingUtils.setNeedShowNetNotice(app, false);
		// As the Application sets it on a start where the notice was accepted before.
		HiAppBaseStore.isSafe = true;
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		// Uses the same launch intent as launch(), so that the first start looks like a launcher
		// start.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class, launcher).setup();
		final StartPageActivity start = controller.get();

		// The intent delivered to the running page asks for the details of com.example.notes.
		controller.newIntent(new Intent(app, StartPageActivity.class).putExtra("from", "details")
				.putExtra("packageName", "com.example.notes"));

		final List<Intent> details = new ArrayList<Intent>();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// started() pops every recorded start, so matches are collected across polls
				// instead of being looked up again.
				for (Intent next : started(start)) {
					if (next.getComponent() != null
							&& AppDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
						details.add(next);
					}
				}
				return !details.isEmpty();
			}
		});
		// The detail page is given the package name from the new intent, not anything left from
		// the first launch.
		assertEquals("com.example.notes", details.get(0).getStringExtra("packageName"));
	}

	// ---------------------------------------------------------------- helpers

	private static StartPageActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager supplies the MAIN/LAUNCHER intent, so the activity starts the way a
		// tap on the home screen starts it.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(StartPageActivity.class, launcher).setup().get();
	}

	/** A first start where the user accepts the notice and grants both permissions. */
	private static StartPageActivity acceptedStart() throws Exception {
		// Called before launching, so the launch counts as the first start on a device.
		AppTestSupport.newDevice();
		StartPageActivity start = launch();
		waitForNotice(start).getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		idle();
		answer(start, shadowOf(start).getLastRequestedPermission(), PackageManager.PERMISSION_GRANTED);
		return start;
	}

	/** Answers the pending permission request the way the system does, through the activity result. */
	private static void answer(StartPageActivity start, ShadowActivity.PermissionsRequest request, int result) {
		if (result == PackageManager.PERMISSION_GRANTED) {
			// Granting on the shadow application before the result is delivered means that any
			// permission check the app makes afterwards sees the grant. A denial changes nothing
			// here.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		}
		Intent ask = null;
		// The request intent is found among the activities started so far. All the others are
		// popped and lost to later checks.
		for (Intent started : started(start)) {
			if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
				ask = started;
			}
		}
		// One result code per requested permission, all with the same value: for example, two
		// permissions get {DENIED, DENIED}.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		Intent data = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		// Delivers the names and results as the reply to the request intent, which the activity
		// then treats as its permission result.
		shadowOf(start).receiveResult(ask, Activity.RESULT_OK, data);
		// Runs whatever the activity posts in response to the answer.
		idle();
	}

	/** The activities started from this one so far, in the order they were started. */
	private static List<Intent> started(Activity activity) {
		List<Intent> intents = new ArrayList<Intent>();
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			// getNextStartedActivity returns the newest start first, so putting each one at the
			// front restores start order. For example, starts A then B are popped as B, A and
			// listed as A, B.
			intents.add(0, next);
		}
		return intents;
	}

	/**
	 * Pops starts until one targets MainPageActivity. Any starts popped before it are discarded,
	 * and null means none is left.
	 */
	private static Intent mainPageStarted(StartPageActivity start) {
		Intent next;
		while ((next = shadowOf(start).getNextStartedActivity()) != null) {
			if (next.getComponent() != null
					&& MainPageActivity.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	private static DialogFragment waitForNotice(final StartPageActivity start) throws Exception {
		// waitUntil ends quietly at its deadline. The lookup and assertion that follow turn a
		// timeout into the message "no network notice".
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return waitForNoticeOrNull(start) != null;
			}
		});
		DialogFragment notice = waitForNoticeOrNull(start);
		assertNotNull("no network notice", notice);
		return notice;
	}

	private static DialogFragment waitForNoticeOrNull(StartPageActivity start) {
		// Returns the first DialogFragment whose dialog is showing, whatever its class. It returns
		// null at once, without waiting.
		for (Fragment fragment : start.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment) {
				Dialog dialog = ((DialogFragment) fragment).getDialog();
				if (dialog != null && dialog.isShowing()) {
					return (DialogFragment) fragment;
				}
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the app's threads post to the main looper, without moving its clock. */
	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// Allows 20 seconds of wall-clock time, then returns without failing, leaving the caller's
		// assertions to report the problem.
		long end = System.currentTimeMillis() + 20000;
		// Drains the looper once before the first check, so that work which is already posted
		// counts.
		idle();
		while (!done.call() && System.currentTimeMillis() < end) {
			// Sleeping gives background threads time to post results, and the following idle()
			// runs them on the main looper.
			Thread.sleep(50);
			idle();
		}
	}
}
