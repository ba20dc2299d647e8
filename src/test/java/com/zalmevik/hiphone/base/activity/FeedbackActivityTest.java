/*
 * Robolectric tests of the feedback page against a store server started once for the class. Signed
 * out, sending opens the login dialog on the application and keeps the typed text. Signed in
 * through that dialog, sending reaches the server, the list grows to two rows with the automatic
 * reply on the right, and the input is cleared. Consent is set before each test and the account is
 * signed out after it.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.signIn;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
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

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackActivityTest {

	/**
	 * Shared by every test; its getFeedback is read to see what was sent.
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

	/** The user accepted the network notice and granted the permissions on an earlier start. */
	@Before
	public void consented() throws Exception {
		catchCrashes();
		AppTestSupport.consented(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loggedOutSendOpensLoginAndKeepsText() throws Exception {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText input = activity.findViewById(R.id.feedback_bottom_comment_et);
		input.setText("slow downloads");
		activity.findViewById(R.id.feedback_bottom_commit_btn).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginRegisterDialog.class.getName(), login.getComponent().getClassName());
		// The text stays in the input so it can be sent after logging in.
		assertEquals("slow downloads", input.getText().toString());
	}

	@Test
	public void loggedInSendReachesServerAndShowsReply() throws Exception {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The first click, with an empty input, serves only to open the login dialog so the test
		// can sign in as reader.
		activity.findViewById(R.id.feedback_bottom_commit_btn).performClick();
		signIn(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "reader");

		EditText input = activity.findViewById(R.id.feedback_bottom_comment_et);
		input.setText("please add dark mode");
		activity.findViewById(R.id.feedback_bottom_commit_btn).performClick();
		final ListView list = activity.findViewById(R.id.feedback_comment_list);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for two rows; row 1 is then checked for the automatic reply.
				return list.getAdapter().getCount() == 2;
			}
		});
		// Only the end of the first stored entry is compared; the assertion message prints all
		// stored feedback on failure.
		assertTrue(server.getFeedback().toString(), server.getFeedback().get(0).endsWith("please add dark mode"));
		assertEquals("", input.getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		TextView replyText = row.findViewById(R.id.feedback_list_item_right_content);
		assertEquals(activity.getString(R.string.feedback_auto_reply), replyText.getText().toString());
		// The automatic reply is shown in the row's right-hand part, which must be visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.feedback_list_item_right).getVisibility());
	}
}
