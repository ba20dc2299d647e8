/*
 * Checks a game's gift list, opened through openGiftList for app 1017 against a store server that
 * the class starts once. The tests cover four paths from the same two rows: a signed-in user with
 * the game installed claims from the row button; a tap on a row opens the detail page for a
 * result; a claim without the game installed only shows a prompt; and a claim while signed out
 * starts the login screen. Setup clears the app's static toast, hooks crashes and marks consent
 * before each test, and each test ends with a sign-out.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.installAndAnnounce;
import static com.zalmevik.hiphone.appstore.AppTestSupport.logIn;
import static com.zalmevik.hiphone.appstore.AppTestSupport.openGiftList;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.toastText;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.login.LoginRegisterDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Gifts of one app as the welfare area opens them (GiftTopicTabAdapter puts the app under
 * key_mobile_app_info), claimed by a signed-in user who has the game installed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GiftListActivityTest {

	/**
	 * The package that the list is opened for; it is installed only in the tests that need the
	 * game present.
	 */
	private static final String PACKAGE = "com.example.game.match";

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestSupport.startStoreServer();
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
		// The app keeps one toast for its process; every test here has a new Application.
		AppTestSupport.setStatic(UtilTools.class, "toast", null);
		// The crash hook goes in before consented, so crashes in the app's consent work are
		// already caught.
		catchCrashes();
		AppTestSupport.consented(RuntimeEnvironment.getApplication());
	}

	@Test
	public void claimFromTheListShowsTheCodeAndCopyPutsItOnTheClipboard() throws Exception {
		logIn("gamer");
		installAndAnnounce(PACKAGE, 210);
		GiftListActivity list = openGiftList(1017, PACKAGE, "消消乐", 210, 2);
		ViewGroup rows = list.findViewById(R.id.gift_detail_content_layout);
		// The rows follow the server's order for this app: the beginner gift first, the weekend
		// gift second.
		assertEquals("新手礼包", text(rows.getChildAt(0), R.id.app_detail_gift_item_gift_name));
		assertEquals("周末礼包", text(rows.getChildAt(1), R.id.app_detail_gift_item_gift_name));
		final View row = rows.getChildAt(0);
		// Before any claim, the row's button offers to get the gift.
		assertEquals(list.getString(R.string.gift_detail_operate_get), text(row, R.id.app_detail_gift_item_btn_operate));

		row.findViewById(R.id.app_detail_gift_item_btn_operate).performClick();
		// The claim is answered asynchronously, so the test waits for the success dialog to show.
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog success = ShadowDialog.getLatestDialog();
		// The exact first code is expected because, of this class's tests, only this one completes
		// a claim on the shared server.
		String shownCode = String.format(list.getString(R.string.gift_code_gift_code), "MATCH-0001");
		assertEquals(shownCode, text(success.getWindow().getDecorView(), R.id.gift_get_successful_gift_code));
		// After a claim, the row swaps its brief for the formatted code and its button for copy.
		assertEquals(shownCode, text(row, R.id.app_detail_gift_item_gift_brief));
		assertEquals(list.getString(R.string.gift_detail_operate_copy), text(row, R.id.app_detail_gift_item_btn_operate));

		// Once the dialog is closed, the same row button copies instead of claiming, and it copies
		// the bare code without the surrounding format.
		success.findViewById(R.id.gift_get_successful_btn_iknow).performClick();
		row.findViewById(R.id.app_detail_gift_item_btn_operate).performClick();
		ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("MATCH-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void rowOpensTheGiftDetailForAResult() throws Exception {
		// No sign-in or install is needed just to open the detail page.
		GiftListActivity list = openGiftList(1017, PACKAGE, "消消乐", 210, 2);
		ViewGroup rows = list.findViewById(R.id.gift_detail_content_layout);
		rows.getChildAt(1).performClick();
		Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The gift and the app travel as serializable extras under GiftDetailActivity's own keys;
		// row 1 carries gift 7002.
		MobileGiftInfo gift = (MobileGiftInfo) detail.getSerializableExtra(GiftDetailActivity.KeyMobileGiftInfo);
		assertEquals(7002, gift.getGiftId());
		assertEquals(PACKAGE, ((MobileAppInfo) detail.getSerializableExtra(GiftDetailActivity.KeyMobileAppInfo)).getPackageName());
	}

	@Test
	public void claimWithoutTheGameInstalledAsksToInstallFirst() throws Exception {
		// Signed in but with no installAndAnnounce, so the game counts as not installed.
		logIn("visitor");
		GiftListActivity list = openGiftList(1017, PACKAGE, "消消乐", 210, 2);
		ViewGroup rows = list.findViewById(R.id.gift_detail_content_layout);
		rows.getChildAt(0).findViewById(R.id.app_detail_gift_item_btn_operate).performClick();
		// The prompt is a toast posted to the main looper, which is idled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getString(R.string.gift_status_install_prompt), toastText());
		// The button still offers to get the gift, showing that no claim went ahead.
		assertEquals(list.getString(R.string.gift_detail_operate_get),
				text(rows.getChildAt(0), R.id.app_detail_gift_item_btn_operate));
	}

	@Test
	public void claimWhileLoggedOutOpensTheLoginScreen() throws Exception {
		// Installed but never signed in, the state in which a claim has to ask for a login first.
		installAndAnnounce(PACKAGE, 210);
		GiftListActivity list = openGiftList(1017, PACKAGE, "消消乐", 210, 2);
		ViewGroup rows = list.findViewById(R.id.gift_detail_content_layout);
		// Earlier starts are cleared so the next started activity can only come from this click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		rows.getChildAt(0).findViewById(R.id.app_detail_gift_item_btn_operate).performClick();
		// The login screen is started through the application, so the application's shadow is
		// asked rather than the list's.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginRegisterDialog.class.getName(), login.getComponent().getClassName());
	}
}
