package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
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

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * A coupon campaign opened from a list item (infoType 12) with the apps it covers; signing in from an
 * app's button turns the buttons into download buttons.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CouponDetailActivityTest {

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
		Activity listScreen = Robolectric.buildActivity(Activity.class).setup().get();
		UtilTools.newJumpInfoType(item, "0", listScreen, "1", false, null);
		Intent intent = shadowOf(listScreen).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), intent.getComponent().getClassName());

		CouponDetailActivity campaign = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
		final RecyclerView apps = campaign.findViewById(R.id.rv_app);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return apps.getAdapter().getItemCount() == 2;
			}
		});
		View page = campaign.getWindow().getDecorView();
		assertEquals("充值返券", text(page, R.id.tv_name));
		assertEquals("游戏内充值满30元返5元券", text(page, R.id.tv_activity));
		assertEquals(campaign.getString(R.string.coupon_app_login), text(page, R.id.tv_activtiy_tip));
		assertEquals(View.VISIBLE, campaign.findViewById(R.id.ll_app_titile).getVisibility());
		View first = row(apps, 0);
		assertEquals("消消乐", text(first, R.id.app_name));
		assertEquals(campaign.getString(R.string.coupon_login), buttonText(first));

		first.findViewById(R.id.app_button).performClick();
		Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginRegisterDialog.class.getName(), loginIntent.getComponent().getClassName());
		signIn(loginIntent, "buyer");
		assertEquals(UtilTools.getStringByAppStatusDis(campaign, Const.AppStatusDis.AppStatusDis_Download), buttonText(row(apps, 1)));
	}

	/** The label the row's progress button draws. */
	private static String buttonText(View row) throws Exception {
		Field label = InverseColorProgressBar.class.getDeclaredField("mText");
		label.setAccessible(true);
		return (String) label.get(row.findViewById(R.id.app_button));
	}

	/** A row bound the way the grid binds it. */
	@SuppressWarnings("unchecked")
	private static View row(RecyclerView list, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		shadowOf(Looper.getMainLooper()).idle();
		return holder.itemView;
	}

	/** Signs in on the login screen the app opened, and waits until the app counts the user as logged in. */
	private static void signIn(Intent loginIntent, String name) throws Exception {
		Activity login = Robolectric.buildActivity(LoginRegisterDialog.class, loginIntent).setup().get();
		ViewGroup content = login.findViewById(android.R.id.content);
		LinearLayout fields = (LinearLayout) content.getChildAt(0);
		((EditText) fields.getChildAt(0)).setText(name);
		((Button) fields.getChildAt(2)).performClick();
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HiAppBaseStore.mApp.getLoginStatus() == 0;
			}
		});
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
