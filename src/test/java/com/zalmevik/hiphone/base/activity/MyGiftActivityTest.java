/*
 * Exercises the gift list screen under Robolectric, against a store server that is started once
 * for the whole class. One test claims a gift over HTTP with the signed-in user's token, then
 * signs in again and checks the listed row, its copy button and its expand toggle. The other test
 * checks that a user without gifts is offered a grid of apps instead. Every test sets up crash
 * catching and consent before it runs, and exits the account session after it finishes.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.logIn;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import java.util.concurrent.Callable;

/**
 * Me → My gifts for a signed-in user: the gifts the user claimed, each with its code to copy.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyGiftActivityTest {

	/**
	 * Shared by both tests: it is created in startServer before the first test and stopped in
	 * stopServer after the last one.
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
		// Called before anything else in the test, so that whatever it installs is in place before
		// app code runs.
		catchCrashes();
		AppTestSupport.consented(RuntimeEnvironment.getApplication());
	}

	@Test
	public void claimedGiftIsListedWithItsCodeToCopy() throws Exception {
		logIn("keeper");
		// Kept so that the wait below can tell when the second sign-in has replaced this token.
		final String firstToken = HiAppStore.mApp.getToken();
		// The claim goes straight to the server instead of through the UI, and the code it returns
		// is what the gift row must later show.
		String code = claimAs(firstToken, 7003);
		// Signed in again as the same user: a new token, the same account with its gifts.
		logIn("keeper");
		// The activity is built only after the token has changed, so that it loads under the
		// finished second sign-in.
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !firstToken.equals(HiAppStore.mApp.getToken());
			}
		});
		MyGiftActivity gifts = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		final ListView list = gifts.findViewById(R.id.refresh_listview);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter's count includes header and footer views, so it is larger than their
				// sum only once a data row has arrived. For example, with one header and one
				// footer, a count of 3 means one gift.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		ListAdapter adapter = list.getAdapter();
		// Exactly one data row is expected, matching the single claim made above.
		assertEquals(1, adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Position headerCount is the first data row, and a null convertView makes the adapter
		// build a fresh row view.
		View row = adapter.getView(list.getHeaderViewsCount(), null, list);
		assertEquals("仙侠世界", text(row, R.id.gift_app_title));
		assertEquals("仙侠豪礼", text(row, R.id.gift_name));
		// The row shows the code wrapped in the gift_li_bao_ma format string.
		assertEquals(gifts.getString(R.string.gift_li_bao_ma, code), text(row, R.id.gift_code));

		row.findViewById(R.id.gift_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the bare code, not the formatted label the row shows.
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		row.findViewById(R.id.gift_expand_retract).performClick();
		// After the expand tap, the instruction text is filled in and the toggle's label changes
		// to the gift_extract string.
		assertEquals("角色界面-礼包-输入兑换码", text(row, R.id.gift_instruction));
		assertEquals(gifts.getString(R.string.gift_extract), text(row, R.id.gift_expand_retract));
	}

	@Test
	public void withoutGiftsTheGamesThatHaveGiftsAreOffered() throws Exception {
		logIn("newcomer");
		MyGiftActivity gifts = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		// The test waits for this view to become visible, because a user without gifts is expected
		// to see it only after loading has finished.
		final View hotApps = gifts.findViewById(R.id.search_hot_app_view);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hotApps.getVisibility() == View.VISIBLE;
			}
		});
		ListView apps = gifts.findViewById(R.id.hot_app_gridview);
		assertTrue(apps.getAdapter().getCount() > 0);
	}

	/** A claim sent straight to the store server with the given token; returns the code it handed out. */
	private static String claimAs(String token, long giftId) throws Exception {
		// The token is URL-encoded so that any reserved characters in it cannot split the query
		// string.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getHttpBaseUrl()
				+ "/api/getgift?giftid=" + giftId + "&accessToken=" + URLEncoder.encode(token, "UTF-8")).openConnection();
		// The status is checked before the body is read, so that a failed claim fails here with
		// the status code.
		assertEquals(200, c.getResponseCode());
		// With the start-of-input delimiter "\\A", Scanner returns the whole stream as a single
		// token. An empty body makes next() throw.
		String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		c.getInputStream().close();
		// optString gives an empty string when the key is missing. A claim without a code
		// therefore surfaces later, at the row's code assertion.
		return new JSONObject(body).optString("giftcode");
	}
}
