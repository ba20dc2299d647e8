/*
 * Robolectric tests of the coupon list against a store server started once for the class. Each
 * test signs in as saver, builds CouponActivity and waits until the RecyclerView's adapter holds
 * rows, then checks the tab labels, how rows are bound, or switching between the usable and
 * expired tabs. Before each test crashes are caught and consent is set; after each the account is
 * signed out.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.boundRow;
import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.logIn;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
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

import java.util.concurrent.Callable;

/**
 * Me → My coupons: the user's coupons under the usable and expired tabs.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CouponActivityTest {

	/**
	 * Shared by every test in the class, started in startServer and stopped in stopServer.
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
		catchCrashes();
		AppTestSupport.consented(RuntimeEnvironment.getApplication());
	}

	@Test
	public void couponsAreListedUnderTheUsableTab() throws Exception {
		logIn("saver");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		final RecyclerView list = coupons.findViewById(R.id.rv_coupon);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getItemCount() > 0;
			}
		});
		// The tab labels are format strings filled with counts: saver has 2 usable coupons and 0
		// expired ones.
		assertEquals(String.format(coupons.getString(R.string.coupon_enable), 2), text(coupons.getWindow().getDecorView(), R.id.coupon_rb_enable));
		assertEquals(String.format(coupons.getString(R.string.coupon_expired), 0), text(coupons.getWindow().getDecorView(), R.id.coupon_rb_expired));
		// Row 0 is a 5-yuan general coupon; its rule joins coupon_pay, the threshold 30 and
		// coupon_pay_enable, and its expire-soon flag is hidden.
		View first = boundRow(list, 0);
		assertEquals("¥ 5", text(first, R.id.tv_rmb));
		assertEquals(coupons.getString(R.string.coupon_part), text(first, R.id.coupon_name));
		assertEquals(coupons.getString(R.string.coupon_pay) + "30" + coupons.getString(R.string.coupon_pay_enable),
				text(first, R.id.coupon_rule));
		assertEquals(View.GONE, first.findViewById(R.id.coupon_index).getVisibility());
		// Both ends of the date range must start with a year 20xx followed by a non-digit, joined
		// by '-'; the assertion message is the shown text, so a failure prints it.
		assertTrue(text(first, R.id.coupon_date), text(first, R.id.coupon_date).matches("20\\d\\d\\D.*-20\\d\\d\\D.*"));
		View second = boundRow(list, 1);
		// The second coupon is bound to one app by name and shows the expire-soon flag.
		assertEquals("三国策略", text(second, R.id.coupon_name));
		assertEquals(View.VISIBLE, second.findViewById(R.id.coupon_index).getVisibility());
		assertEquals(coupons.getString(R.string.coupon_index_expireSoonFlag), text(second, R.id.coupon_index));
	}

	@Test
	public void anEmptyExpiredTabShowsTheNoCouponPanelAndUsableBringsTheListBack() throws Exception {
		logIn("saver");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		final RecyclerView list = coupons.findViewById(R.id.rv_coupon);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getItemCount() > 0;
			}
		});
		// The expired tab has no coupons, so the list is hidden and the no-data panel shown.
		coupons.findViewById(R.id.coupon_rb_expired).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.rl_nodata).getVisibility());
		// Switching back shows the list again with both usable coupons.
		coupons.findViewById(R.id.coupon_rb_enable).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getItemCount());
	}
}
