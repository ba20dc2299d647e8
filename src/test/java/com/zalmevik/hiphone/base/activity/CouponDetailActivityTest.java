/*
 * A Robolectric test opens the coupon campaign page the way a list item of infoType 12 does:
 * UtilTools.newJumpInfoType starts an activity from a plain Activity, and CouponDetailActivity is
 * built from the captured intent. After waiting for the campaign's two apps, it checks the name,
 * the campaign text, the date range, the login tip, the app title row and the first app's button.
 * Clicking that button opens the login dialog; after signing in through it, the second app's
 * button reads as a download button. The server runs once for the class, consent is set before
 * each test and the account is signed out after it.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.boundRow;
import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.progressBarText;
import static com.zalmevik.hiphone.appstore.AppTestSupport.signIn;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.Const;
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
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

/**
 * A coupon campaign opened from a list item (infoType 12) with the apps it covers; signing in from an
 * app's button turns the buttons into download buttons.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CouponDetailActivityTest {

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
	public void listItemOpensTheCampaignAndSigningInFromAnAppEnablesDownload() throws Exception {
		MobileAppInfo item = new MobileAppInfo();
		item.setInfoType(12);
		item.setId(9001);
		item.setName("充值返券");
		// A bare host activity, so the intent the jump helper starts can be read from its shadow
		// and not actually run.
		Activity listScreen = Robolectric.buildActivity(Activity.class).setup().get();
		UtilTools.newJumpInfoType(item, "0", listScreen, "1", false, null);
		Intent intent = shadowOf(listScreen).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), intent.getComponent().getClassName());

		CouponDetailActivity campaign = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
		final RecyclerView apps = campaign.findViewById(R.id.rv_app);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for exactly two apps in the list.
				return apps.getAdapter().getItemCount() == 2;
			}
		});
		View page = campaign.getWindow().getDecorView();
		assertEquals("充值返券", text(page, R.id.tv_name));
		assertEquals("游戏内充值满30元返5元券", text(page, R.id.tv_activity));
		// Start and end as dates of this age: the campaign's times are in seconds.
		assertTrue(text(page, R.id.tv_date), text(page, R.id.tv_date).matches("20\\d\\d\\D.* - 20\\d\\d\\D.*"));
		// Signed out, the tip asks the user to log in, and the first app's button shows the
		// coupon_login text.
		assertEquals(campaign.getString(R.string.coupon_app_login), text(page, R.id.tv_activtiy_tip));
		assertEquals(View.VISIBLE, campaign.findViewById(R.id.ll_app_titile).getVisibility());
		View first = boundRow(apps, 0);
		assertEquals("消消乐", text(first, R.id.app_name));
		assertEquals(campaign.getString(R.string.coupon_login), progressBarText(first.findViewById(R.id.app_button)));

		first.findViewById(R.id.app_button).performClick();
		// The login dialog is started on the application, not the campaign page, so its intent is
		// read from the application's shadow.
		Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginRegisterDialog.class.getName(), loginIntent.getComponent().getClassName());
		signIn(loginIntent, "buyer");
		// After signing in as buyer, row 1, bound again, shows the download status text.
		assertEquals(UtilTools.getStringByAppStatusDis(campaign, Const.AppStatusDis.AppStatusDis_Download), progressBarText(boundRow(apps, 1).findViewById(R.id.app_button)));
	}
}
