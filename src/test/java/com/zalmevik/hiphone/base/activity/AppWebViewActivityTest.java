/*
 * Robolectric tests that open AppWebViewActivity the way a store list does. Each test runs
 * UtilTools.newJumpInfoType from a plain host activity, takes the started Intent from the shadow,
 * and builds the page from it. A StoreServer started once for the class serves the H5 pages.
 * Before each test, crash catching is turned on, phone-state and storage permissions are granted,
 * the network notice is off and HiAppStore.isSafe is set. After each test the user is signed out.
 * The tests call methods on the JavascriptFunction bridge registered on the WebView, as the page's
 * script would, and check what the page loads, shows and starts.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.downloadTaskOf;
import static com.zalmevik.hiphone.appstore.AppTestSupport.installAndAnnounce;
import static com.zalmevik.hiphone.appstore.AppTestSupport.setWifiNetwork;
import static com.zalmevik.hiphone.appstore.AppTestSupport.signIn;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.support.design.widget.CollapsingToolbarLayout;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.JavascriptFunction;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.view.CommonDialog;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.login.LoginRegisterDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

/**
 * Activity (H5) pages as a list item of info type 11 opens them, with the page's bridge to the app
 * (JavascriptFunction, exposed by MyWebView), and quick-app items that need the quick-app engine.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppWebViewActivityTest {

	/**
	 * Shared by every test in the class. startServer creates it before the first test and
	 * stopServer stops it after the last, so each test builds its URLs from this server's base
	 * URL.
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

	/** The next test's Application signs on as it starts: nobody stays signed in to the account stand-in. */
	@After
	public void signOut() {
		AccountApplication.getInstance(null, null, null, null, null).exit();
	}

	@Before
	public void consented() throws Exception {
		// Runs first in each test, so the crash record that waitForNoCrash checks while polling
		// covers everything the test does.
		catchCrashes();
		// Granted up front, as on a device where the user allowed them on an earlier start, so
		// opening the page never waits on a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the notice off, no notice dialog comes between the list's jump and the page.
		SettingUtils.setNeedShowNetNotice(RuntimeEnvironment.getApplication(), false);
		HiAppStore.isSafe = true;
	}

	@Test
	public void activityItemLoadsThePageAndItsSignInReachesThePage() throws Exception {
		// Info type 11 is the H5 activity type; open asserts that the jump targets
		// AppWebViewActivity.
		String url = server.getHttpBaseUrl() + "/h5/lottery.html";
		MobileAppInfo item = new MobileAppInfo();
		item.setInfoType(11);
		item.setName("幸运抽奖");
		item.setUrl(url);
		AppWebViewActivity page = open(item);
		WebView web = page.findViewById(R.id.wv);
		// The page loads exactly the item's URL, and the collapsing toolbar takes the item's name
		// as its title.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("幸运抽奖", ((CollapsingToolbarLayout) page.findViewById(R.id.coll_toolbar_layout)).getTitle().toString());

		// The bridge is fetched under the same alias it was registered with, so calling it
		// directly is the same as the page's JavaScript calling it.
		JavascriptFunction bridge = (JavascriptFunction) shadowOf(web).getJavascriptInterface(JavascriptFunction.ALIASES);
		// A non-zero status means not signed in, because signOut ran after the previous test.
		// After sign-in the status must read 0.
		assertTrue(bridge.getLoginStatus() != 0);
		// startLogin does not sign in by itself. It starts LoginRegisterDialog, whose intent is
		// captured next.
		bridge.startLogin();
		Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginRegisterDialog.class.getName(), loginIntent.getComponent().getClassName());
		// signIn completes the captured login intent as user "player".
		signIn(loginIntent, "player");
		// The new token reaches the page as a javascript: URL that calls
		// jsApi4Native.tokenRefresh. String.valueOf turns a missing URL into "null", so the check
		// is false rather than throwing.
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:jsApi4Native.tokenRefresh(");
			}
		});
		// For a token abc the expected URL is javascript:jsApi4Native.tokenRefresh('abc',true,1).
		// The bridge then reports status 0 and returns the same token.
		assertEquals("javascript:jsApi4Native.tokenRefresh('" + HiAppStore.mApp.getToken() + "',true,1)", shadowOf(web).getLastLoadedUrl());
		assertEquals(0, bridge.getLoginStatus());
		assertEquals(HiAppStore.mApp.getToken(), bridge.getToken());
	}

	@Test
	public void thePageCopiesTextAndHidesTheTitleBar() throws Exception {
		MobileAppInfo item = new MobileAppInfo();
		item.setInfoType(11);
		item.setName("签到");
		item.setUrl(server.getHttpBaseUrl() + "/h5/sign.html");
		AppWebViewActivity page = open(item);
		JavascriptFunction bridge = (JavascriptFunction) shadowOf((WebView) page.findViewById(R.id.wv))
				.getJavascriptInterface(JavascriptFunction.ALIASES);
		// copyToClipboard puts the text in the first item of the primary clip.
		bridge.copyToClipboard("INVITE-42");
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		bridge.hideH5TitleLayout();
		assertEquals(View.GONE, page.findViewById(R.id.top_bar_layout).getVisibility());
		// isAppsInstalled takes comma-separated package names and answers 1 or 0 for each, in the
		// same order. The test's own package is installed and com.example.notes is not, which
		// gives "1,0".
		assertEquals("1,0", bridge.isAppsInstalled(page.getPackageName() + ",com.example.notes"));
	}

	@Test
	public void aNewLinkWhileThePageIsOpenLoadsTheNewPage() throws Exception {
		MobileAppInfo sign = new MobileAppInfo();
		sign.setInfoType(11);
		sign.setName("签到");
		sign.setUrl(server.getHttpBaseUrl() + "/h5/sign.html");
		MobileAppInfo lottery = new MobileAppInfo();
		lottery.setInfoType(11);
		lottery.setName("幸运抽奖");
		lottery.setUrl(server.getHttpBaseUrl() + "/h5/lottery.html");
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		// The first jump's intent creates the page. The second jump's intent goes to that same
		// instance through newIntent, which must reload the URL and retitle the toolbar.
		UtilTools.newJumpInfoType(sign, "0", list, "1", false, null);
		ActivityController<AppWebViewActivity> page = Robolectric.buildActivity(AppWebViewActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		UtilTools.newJumpInfoType(lottery, "0", list, "1", false, null);
		page.newIntent(shadowOf(list).getNextStartedActivity());
		assertEquals(lottery.getUrl(), shadowOf((WebView) page.get().findViewById(R.id.wv)).getLastLoadedUrl());
		assertEquals("幸运抽奖", ((CollapsingToolbarLayout) page.get().findViewById(R.id.coll_toolbar_layout)).getTitle().toString());
	}

	@Test
	public void aPageLinkToAnAppThatIsNotInstalledOpensItsDetailPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWebViewActivity.class);
		// Here appurl holds a JSON object with a packageName instead of a page address. For a
		// package the device lacks, the page starts AppDetailActivity for it and finishes itself.
		intent.putExtra("appurl", "{\"packageName\":\"com.example.notes\"}");
		AppWebViewActivity page = Robolectric.buildActivity(AppWebViewActivity.class, intent).setup().get();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.example.notes", detail.getStringExtra("packageName"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aQuickAppItemWithoutTheEngineOffersToInstallIt() throws Exception {
		MobileAppInfo item = new MobileAppInfo();
		item.setInfoType(4);
		item.setUrltype(1);
		item.setUrl("hap://app/com.example.quick");
		FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		UtilTools.newJumpInfoType(item, "0", list, "1", false, null);
		// Idling the main looper commits the dialog fragment's transaction before the fragment
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(list).getNextStartedActivity());
		CommonDialog offer = null;
		// The loop keeps the last CommonDialog among the host's support fragments.
		for (Fragment f : list.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommonDialog) {
				offer = (CommonDialog) f;
			}
		}
		assertNotNull(offer);
		assertEquals(list.getString(R.string.installquickapp_tip),
				text(offer.getDialog().getWindow().getDecorView(), R.id.commondialog_message));
		// Confirmed, the store's engine app is fetched.
		setWifiNetwork();
		// Confirming starts a download of the engine app. The poll waits until a task for
		// org.hapjs.mockup exists, and the task carries the store's name for it.
		offer.getDialog().findViewById(R.id.button_sure).performClick();
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return downloadTaskOf("org.hapjs.mockup") != null;
			}
		});
		assertEquals("快应用引擎", downloadTaskOf("org.hapjs.mockup").getAppName());
	}

	@Test
	public void aQuickAppItemWithTheEngineOpensAsAQuickAppPage() throws Exception {
		// With org.hapjs.mockup installed and announced at version 0, the same item starts
		// AppWebViewActivity with KEY_IS_QUICK_APP set.
		installAndAnnounce("org.hapjs.mockup", 0);
		MobileAppInfo item = new MobileAppInfo();
		item.setInfoType(4);
		item.setUrltype(1);
		item.setUrl("hap://app/com.example.quick");
		FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		UtilTools.newJumpInfoType(item, "0", list, "1", false, null);
		Intent quick = shadowOf(list).getNextStartedActivity();
		assertEquals(AppWebViewActivity.class.getName(), quick.getComponent().getClassName());
		assertTrue(quick.getBooleanExtra("KEY_IS_QUICK_APP", false));
		AppWebViewActivity page = Robolectric.buildActivity(AppWebViewActivity.class, quick).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.actionbar_right_img).getVisibility());
		assertEquals("hap://app/com.example.quick", shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	/**
	 * setup() takes the page through create, start and resume with the intent the jump produced.
	 */
	private static AppWebViewActivity open(MobileAppInfo item) throws Exception {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		UtilTools.newJumpInfoType(item, "0", list, "1", false, null);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AppWebViewActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AppWebViewActivity.class, intent).setup().get();
	}
}
