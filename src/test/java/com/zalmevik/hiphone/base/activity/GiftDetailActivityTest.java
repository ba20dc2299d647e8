/*
 * Checks a gift's detail page against a local store server that is started once for the class and
 * shared by its tests. Each test signs a user in, installs and announces the game, and opens the
 * gift list for app 1017. It then taps a row and builds GiftDetailActivity from the intent the
 * list started for a result. Claims go through the page's operate button, and the outcome is read
 * from the success dialog, the clipboard, the toast, the button label and, in one test, the list
 * row after the result comes back. Two tests first change what the server holds with claimAs, a
 * direct HTTP claim, so that the page's own claim meets codes that are already taken.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.hicloud.account.AccountApplication;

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
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import java.util.concurrent.Callable;

/**
 * A gift's own page as the gift list opens it (for a result), claimed there by a signed-in user who has
 * the game installed; the list takes the claimed gift back.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GiftDetailActivityTest {

	/**
	 * One package name feeds both installAndAnnounce and openGiftList, so the list sees the same
	 * app that the test installed.
	 */
	private static final String PACKAGE = "com.example.game.match";

	/**
	 * Static, so every test in the class talks to one server instance, which claimAs also reaches
	 * through its base URL.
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

	/** The next test's Application signs on as it starts: nobody stays signed in to the account stand-in. */
	@After
	public void signOut() {
		AccountApplication.getInstance(null, null, null, null, null).exit();
	}

	@Before
	public void consented() throws Exception {
		// The app keeps one toast for its process; every test here has a new Application.
		AppTestSupport.setStatic(UtilTools.class, "toast", null);
		// The crash hook is set before consented runs, so a failure in the app's post-consent work
		// already goes through it.
		catchCrashes();
		AppTestSupport.consented(RuntimeEnvironment.getApplication());
	}

	@Test
	public void claimOnTheGiftPageCopiesTheCodeAndTheListShowsIt() throws Exception {
		// Each test signs in under a name that no other test in the class uses.
		logIn("collector");
		installAndAnnounce(PACKAGE, 210);
		// Every test opens the same list, so row 0 and row 1 always refer to the same two gifts.
		GiftListActivity list = openGiftList(1017, PACKAGE, "消消乐", 210, 2);
		ViewGroup rows = list.findViewById(R.id.gift_detail_content_layout);
		rows.getChildAt(0).performClick();
		// The list starts the detail page for a result, and this same intent is handed back to
		// receiveResult later so the list can match the answer to its request.
		Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		// setup() drives the activity through create, start and resume, so the detail page has
		// read the gift from the intent's extras before the asserts run.
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, detailIntent).setup().get();
		assertEquals("新手礼包", text(detail.getWindow().getDecorView(), R.id.gift_detail_gift_name));
		assertEquals("金币x500，体力x10", text(detail.getWindow().getDecorView(), R.id.gift_detail_gift_brief));
		assertEquals("进入游戏-设置-兑换码", text(detail.getWindow().getDecorView(), R.id.gift_detail_gift_use_method));

		// The claim answers asynchronously, so the test polls until the success dialog is on
		// screen rather than reading it at once.
		detail.findViewById(R.id.gift_detail_btn_operate).performClick();
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog success = ShadowDialog.getLatestDialog();
		// The dialog's operate button is the copy action; the code on the clipboard is the one the
		// server handed out.
		success.findViewById(R.id.gift_get_successful_btn_operate).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// Only the prefix can be fixed here, because which code comes out depends on the server's
		// state; the code is also passed as the message so a failure shows it.
		assertTrue(code, code.startsWith("MATCH-"));
		// The toast is posted to the main looper, so the looper must be idled before toastText can
		// see it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(detail.getString(R.string.gift_status_copied), toastText());
		assertEquals(detail.getString(R.string.gift_status_have_gained), text(detail.getWindow().getDecorView(), R.id.gift_detail_btn_operate));

		// Back is sent through onKeyDown, which finishes the page and leaves its result on the
		// shadow for the next line.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		// Robolectric does not pass a result between two activities that were built separately, so
		// the detail page's code and intent are delivered to the list by hand.
		shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The row is read after the result arrives, so the asserts see what the list now shows for
		// the claimed gift: its code in the brief and copy on the button.
		View row = rows.getChildAt(0);
		assertEquals(String.format(list.getString(R.string.gift_code_gift_code), code), text(row, R.id.app_detail_gift_item_gift_brief));
		assertEquals(list.getString(R.string.gift_detail_operate_copy), text(row, R.id.app_detail_gift_item_btn_operate));
	}

	@Test
	public void whenOthersTookTheLastCodesMeanwhileTheClaimShowsNoneLeft() throws Exception {
		logIn("latecomer");
		installAndAnnounce(PACKAGE, 210);
		GiftListActivity list = openGiftList(1017, PACKAGE, "消消乐", 210, 2);
		ViewGroup rows = list.findViewById(R.id.gift_detail_content_layout);
		// Row 1 is gift 7002, the gift that the two direct claims below empty.
		rows.getChildAt(1).performClick();
		Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, detailIntent).setup().get();
		// Before the other users claim, the page still offers the gift as not gained.
		assertEquals(detail.getString(R.string.gift_status_not_gain), text(detail.getWindow().getDecorView(), R.id.gift_detail_btn_operate));
		// Two other users' tokens as the account stand-in makes them: the hex of the name, a dot, a random part.
		claimAs("6f746865722d31.1", 7002);
		claimAs("6f746865722d32.2", 7002);

		// The page was built before the direct claims, so it still offers the gift and only finds
		// out at claim time that none are left.
		detail.findViewById(R.id.gift_detail_btn_operate).performClick();
		// Both values are final because the polling callable below reads them.
		final TextView operate = detail.findViewById(R.id.gift_detail_btn_operate);
		final String noneLeft = detail.getString(R.string.gift_status_have_not);
		// The service retries a refused claim three times, 21 s in all, before it answers.
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return noneLeft.equals(operate.getText().toString());
			}
		}, 40000);
		shadowOf(Looper.getMainLooper()).idle();
		// The none-left toast is a separate prompt from the button label checked in the wait.
		assertEquals(detail.getString(R.string.gift_prompt_have_not), toastText());
	}

	@Test
	public void aGiftTheUserClaimedElsewhereMeanwhileShowsItsCode() throws Exception {
		logIn("twice");
		installAndAnnounce(PACKAGE, 210);
		GiftListActivity list = openGiftList(1017, PACKAGE, "消消乐", 210, 2);
		ViewGroup rows = list.findViewById(R.id.gift_detail_content_layout);
		rows.getChildAt(0).performClick();
		Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		final GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, detailIntent).setup().get();
		// The user's own token claims gift 7001 directly after the page has loaded, so the page
		// still shows the gift as unclaimed when its button is pressed.
		String code = claimAs(HiAppStore.mApp.getToken(), 7001);

		detail.findViewById(R.id.gift_detail_btn_operate).performClick();
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 40000);
		// The code the direct claim got is expected both in the dialog and in the page's brief,
		// each formatted with the gift-code string.
		String shownCode = String.format(detail.getString(R.string.gift_code_gift_code), code);
		assertEquals(shownCode, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.gift_get_successful_gift_code));
		assertEquals(shownCode, text(detail.getWindow().getDecorView(), R.id.gift_detail_gift_brief));
	}

	/** A claim sent straight to the store server with the given token; returns the code it handed out. */
	private static String claimAs(String token, long giftId) throws Exception {
		// The token is URL-encoded because it goes into the query string as is.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpBaseUrl()
				+ "/api/getgift?giftid=" + giftId + "&accessToken=" + URLEncoder.encode(token, "UTF-8")).openConnection();
		// A non-200 answer fails the test here, before the body is parsed.
		assertEquals(200, c.getResponseCode());
		// A Scanner with the "\A" delimiter returns the whole stream as one token, which is the
		// complete JSON body.
		String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		c.getInputStream().close();
		// optString yields an empty string rather than throwing when the answer has no giftcode
		// field.
		return new JSONObject(body).optString("giftcode");
	}
}
