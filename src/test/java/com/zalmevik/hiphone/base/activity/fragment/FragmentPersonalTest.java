/*
 * Tests FragmentPersonal, the Me tab, hosted in a bare FragmentActivity by showMe, against a local
 * store server. The header test taps the login area, builds the started login screen from the
 * recorded intent, types a user name and submits, then polls the header text; a second tap on the
 * same area opens the account screen, whose second child logs out and brings the anonymous text
 * back. The gift tests check that the gift entry starts the login screen for an anonymous user and
 * MyGiftActivity after signIn. consented prepares permissions and settings before each test, and
 * signOut exits the account after it.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.signIn;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hitv.hicloud.account.customer.SelfServiceAccount;
import com.zalmevik.hiphone.base.activity.MyGiftActivity;
import com.zalmevik.hiphone.base.util.SettingUtils;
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
 * The account header of the Me tab: a tap signs in through the account screen and the header shows the
 * account; a second tap opens the account page, whose log-out brings the anonymous header back.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentPersonalTest {

	/**
	 * Shared by every test in the class: started once before the first test and stopped after the
	 * last.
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
		catchCrashes();
		// Both permissions are granted up front so the page does not stop to ask for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingUtils.setNeedShowNetNotice(RuntimeEnvironment.getApplication(), false);
		HiAppStore.isSafe = true;
	}

	@Test
	public void headerSignsInShowsTheAccountAndLogsOut() throws Exception {
		final View me = showMe();
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The header starts with the anonymous text; waitForNoCrash polls until it shows.
				return me.getContext().getString(R.string.psersonal_anonymous).equals(text(me, R.id.accountText));
			}
		});

		me.findViewById(R.id.ll_personal_login).performClick();
		// The login screen is started through the Application, so its intent is read from the
		// Application's shadow.
		Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginRegisterDialog.class.getName(), loginIntent.getComponent().getClassName());
		// Robolectric does not launch activities from intents, so the login screen is built from
		// the recorded intent and run through its lifecycle here.
		Activity login = Robolectric.buildActivity(LoginRegisterDialog.class, loginIntent).setup().get();
		// The login screen's views carry no ids, so they are reached by position: child 0 is the
		// name field and child 2 the submit button.
		LinearLayout fields = (LinearLayout) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) fields.getChildAt(0)).setText("alice");
		((Button) fields.getChildAt(2)).performClick();
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "alice".equals(text(me, R.id.accountText));
			}
		});

		// The same header area now opens the account page instead of the login screen, because a
		// user is signed in.
		me.findViewById(R.id.ll_personal_login).performClick();
		Intent accountIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SelfServiceAccount.class.getName(), accountIntent.getComponent().getClassName());
		Activity account = Robolectric.buildActivity(SelfServiceAccount.class, accountIntent).setup().get();
		// Also reached by position: child 0 shows the signed-in name and child 1 is the log-out
		// control.
		LinearLayout page = (LinearLayout) ((ViewGroup) account.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("alice", ((TextView) page.getChildAt(0)).getText().toString());
		page.getChildAt(1).performClick();
		final String anonymous = me.getContext().getString(R.string.psersonal_anonymous);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return anonymous.equals(text(me, R.id.accountText));
			}
		});
		assertTrue(HiAppStore.mApp.getLoginStatus() != 0);
	}

	@Test
	public void myGiftsAsksAnonymousUsersToSignInFirst() throws Exception {
		View me = showMe();
		me.findViewById(R.id.ll_personal_my_gift).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginRegisterDialog.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void myGiftsOpensForASignedInUser() throws Exception {
		View me = showMe();
		me.findViewById(R.id.ll_personal_login).performClick();
		signIn(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "bob");
		me.findViewById(R.id.ll_personal_my_gift).performClick();
		// Unlike the login screen, the gift page is started from the host activity, so its intent
		// is read from that activity's shadow.
		Intent started = shadowOf((Activity) me.getContext()).getNextStartedActivity();
		assertEquals(MyGiftActivity.class.getName(), started.getComponent().getClassName());
	}

	/** The Me tab in its host, with its header drawn. */
	private static View showMe() throws Exception {
		// commitNow attaches the fragment synchronously, and idling the main looper runs the work
		// it posted, so the header is drawn before the view is returned.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentPersonal me = new FragmentPersonal();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return me.getView();
	}
}
