/*
 * Drives the store's entry points the way another app would and checks the intent each one starts.
 * Links go through follow, which opens AppStoreThirdPartnerEntry with a view intent. Broadcasts go
 * through deliver, which resolves the receiver from the manifest and calls it directly. One store
 * server is shared by every test in the class. Before each test, crashes are captured, two
 * permissions are granted and the network notice is marked as not needed.
 */
package com.zalmevik.cde.store.broadcast;

import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.AppDetailActivity;
import com.zalmevik.hiphone.base.activity.AppSearchActivity;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.activity.TopicDetailActivity;
import com.zalmevik.hiphone.base.util.SettingUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Store pages opened from other apps: himarket:// links through AppStoreThirdPartnerEntry, and the
 * entry broadcasts through AppStoreEntryBroadcastReceiver and the start page's redirect
 * (StartupBaseActivity.gotoTargetActivity).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStoreThirdPartnerEntryTest {

	/**
	 * Shared by all tests in the class. It is started once before them and stopped after them.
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

	@Before
	public void consented() {
		// Installed before any page is built, so a failure on an app thread surfaces in
		// waitForNoCrash rather than ending the run.
		catchCrashes();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingUtils.setNeedShowNetNotice(RuntimeEnvironment.getApplication(), false);
	}

	@Test
	public void detailsLinkOpensTheAppsDetailPage() {
		Intent detail = follow("himarket://details?id=com.example.notes&appId=1001&isAutoDownload=1");
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.example.notes", detail.getStringExtra("packageName"));
		// The appId query value arrives as text and is passed on as a long extra.
		assertEquals(1001L, detail.getLongExtra("appId", -1));
		assertEquals("1", detail.getStringExtra("isAutoDownload"));
		// follow adds the thirdPackageName extra, and the entry forwards it under this key.
		assertEquals("com.example.launcher", detail.getStringExtra("THIRDPARTNER_PACKAGENAME"));
	}

	@Test
	public void detailsLinkWithANonNumericAppIdStillOpensTheDetailPage() {
		Intent detail = follow("himarket://details?id=com.example.notes&appId=notes");
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.example.notes", detail.getStringExtra("packageName"));
		// An appId that is not a number still opens the page, with 0 as the id. The -1 default
		// shows that the extra is present.
		assertEquals(0L, detail.getLongExtra("appId", -1));
	}

	@Test
	public void searchLinkOpensSearchWithTheWords() {
		Intent search = follow("himarket://search?q=notes");
		assertEquals(AppSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("notes", search.getStringExtra(CDEConst.SEARCH_WORDS));
	}

	@Test
	public void searchByPackageNameGoesStraightToTheDetailPage() {
		// A q value starting with pname: is taken as a package name and skips the search page.
		Intent detail = follow("himarket://search?q=pname:com.example.notes");
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.example.notes", detail.getStringExtra("packageName"));
		assertEquals(0L, detail.getLongExtra("appId", -1));
	}

	@Test
	public void albumLinkOpensTheTopicWithItsId() {
		Intent album = follow("himarket://album?categoryId=5001&isCategory=false");
		assertEquals(TopicDetailActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(5001L, album.getLongExtra("categoryId", 0));
		Intent badId = follow("himarket://album?categoryId=abc");
		// A category id that is not a number comes through as -1, unlike the 0 that the detail
		// link gives for a bad appId.
		assertEquals(-1L, badId.getLongExtra("categoryId", 0));
	}

	@Test
	public void detailBroadcastBeforeTheStoreIsOpenGoesThroughTheStartPage() throws Exception {
		// With the store not yet entered, the broadcast opens the start page instead, and the
		// start page holds the target in its from extra.
		HiAppStore.mApp.setIsEnter(false);
		Intent broadcast = new Intent("com.zalmevik.store.tv.AppDetailEntryBroadcast",
				Uri.parse("himarket://details?appId=1001&packageName=com.example.notes"));
		deliver(broadcast);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HiAppStore.parterNeedsClass.get("start"), start.getComponent().getClassName());
		assertEquals("details", start.getStringExtra("from"));

		// The start page class is read from HiAppStore.parterNeedsClass at run time, so it is
		// loaded by name before Robolectric can build it.
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity> startClass =
				(Class<? extends android.app.Activity>) Class.forName(start.getComponent().getClassName());
		final android.app.Activity startPage = Robolectric.buildActivity(startClass, start).setup().get();
		// The redirect to the detail page does not happen during setup. The main looper is
		// therefore run for up to 30 s until the start page starts it, and a crash on an app
		// thread fails the test at once.
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(startPage).peekNextStartedActivity();
				return next != null && AppDetailActivity.class.getName().equals(next.getComponent().getClassName());
			}
		}, 30000);
		Intent detail = shadowOf(startPage).getNextStartedActivity();
		assertEquals("com.example.notes", detail.getStringExtra("packageName"));
		assertEquals(1001L, detail.getLongExtra("appId", -1));
		// The redirect also carries upJson, where the app id appears as the string 1001.
		assertTrue(detail.getStringExtra("upJson").contains("\"appid\":\"1001\""));
	}

	@Test
	public void managerBroadcastOpensTheManagePageItNames() throws Exception {
		// With the store already entered, the manage broadcast opens ManageActivity directly.
		HiAppStore.mApp.setIsEnter(true);
		deliver(new Intent("com.zalmevik.store.itv.AppManagerEntryBroadcast",
				Uri.parse("himarket://manage?AppManager=" + ManageActivity.POSITION_INDEX_DOWNLOAD)));
		Intent manage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ManageActivity.class.getName(), manage.getComponent().getClassName());
		ManageActivity page = Robolectric.buildActivity(ManageActivity.class, manage).setup().get();
		// The tab named by the AppManager value decides the page title, here the download one.
		assertEquals(page.getString(R.string.manage_topbtn_download), ((TextView) page.findViewById(R.id.tv_title)).getText());
	}

	/**
	 * Another app's broadcast, naming no component, delivered as Android does: to the receiver that
	 * the manifest's filters resolve it to (Robolectric's own delivery matches manifest receivers by
	 * action only).
	 */
	private static void deliver(Intent broadcast) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
		// Exactly one manifest receiver must match. A second filter for the same intent would make
		// every broadcast test fail here.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, broadcast);
	}

	/** Another app opens the link; returns what the store's entry started. */
	private static Intent follow(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		view.putExtra("thirdPackageName", "com.example.launcher");
		AppStoreThirdPartnerEntry entry = Robolectric.buildActivity(AppStoreThirdPartnerEntry.class, view).setup().get();
		// Building through setup runs the entry's lifecycle, and during it the entry must start
		// its target and finish itself.
		assertTrue(entry.isFinishing());
		// Takes the first intent the entry started. If a link starts nothing, this returns null
		// and the caller's getComponent call throws.
		return shadowOf(entry).getNextStartedActivity();
	}
}
