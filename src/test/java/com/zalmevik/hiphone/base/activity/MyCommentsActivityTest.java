/*
 * Checks the My comments screen against the store server that AppDetailActivityTest starts,
 * reusing that class's setup and helpers. One test writes a comment through an app's detail page,
 * has another user reply over HTTP, then checks the reply count and dot, reads the reply and
 * deletes the comment. Two tests post sixteen comments straight through the service handler: one
 * scrolls to the end to load the second page, and the other turns the network flag off first so
 * that the second page fails. openMyComments waits until the first page has loaded before handing
 * the screen back.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runUntil;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.commentDialog;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.logInThroughDialog;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.openCommentTab;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.openDetail;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.shownRow;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.view.AppDetailCommentDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** My comments (Me → My comments): one's own comments, the new-reply dot, deleting one. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyCommentsActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Delegating keeps a single server for both classes, and replyAsOtherUser reads that
		// server's URL from AppDetailActivityTest.
		AppDetailActivityTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppDetailActivityTest.stopServer();
	}

	@Before
	public void acceptedNetworkNotice() {
		// The other class's per-test setup is an instance method, so a fresh instance is made just
		// to run it.
		new AppDetailActivityTest().acceptedNetworkNotice();
	}

	@Test
	public void ownCommentShowsNewReplyDotAndCanBeDeleted() throws Exception {
		AppDetailActivity detail = openDetail(1023, "com.example.files");
		final ListView comments = openCommentTab(detail);
		// The bottom icon opens the comment dialog, and runFor lets it show before the test reads
		// it.
		detail.findViewById(R.id.app_detail_bottom_rl_icon_1).performClick();
		runFor(300);
		AppDetailCommentDialog dialog = commentDialog(detail);
		// Pressing comment while signed out leads into the login, which logInThroughDialog
		// completes as gina.
		dialog.getView().findViewById(R.id.app_comment_dialog_comment_btn_comment).performClick();
		logInThroughDialog(detail, "gina");
		dialog.getView().findViewById(R.id.my_rating_bar_4).performClick();
		((EditText) dialog.getView().findViewById(R.id.app_comment_dialog_comment_et)).setText("文件整理很方便");
		dialog.getView().findViewById(R.id.app_comment_dialog_comment_btn_comment).performClick();
		// The list carries header views, so only rows beyond the headers count as comments.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getAdapter().getCount() - comments.getHeaderViewsCount() == 1;
			}
		}, 10000);
		// The first row after the headers is the new comment; its id is what the reply is attached
		// to.
		long commentId = ((MobileCommentInfo) comments.getAdapter().getItem(comments.getHeaderViewsCount())).getCommentId();

		// another user answers it from another phone
		replyAsOtherUser(commentId, "确实好用");

		MyCommentsActivity mine = openMyComments();
		final ListView list = (ListView) mine.findViewById(R.id.my_comments_comment_list);
		// On this screen the adapter count is the comment count, and exactly one comment exists
		// for this user.
		assertEquals(1, list.getAdapter().getCount());
		View row = shownRow(list, 0);
		assertEquals("文件整理很方便", text(row, R.id.app_comment_list_item_comment_content));
		// The count label shows one reply, and the dot marks it as unread.
		assertEquals("1", text(row, R.id.app_comment_list_item_msg_count));
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_comment_list_item_msg_circle).getVisibility());

		// reading the reply takes the dot away
		row.findViewById(R.id.app_comment_list_item_msg_icon).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.app_comment_list_item_msg_circle).getVisibility());
		Intent replyIntent = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(CommentReplyActivity.class.getName(), replyIntent.getComponent().getClassName());

		// Deletion is answered asynchronously, so the test waits for the list to empty.
		row.findViewById(R.id.my_comments_list_item_iv_delete).performClick();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		}, 10000);
		assertEquals(0, list.getAdapter().getCount());
		// A freshly opened screen is also empty, which shows that the deletion reached the server
		// and not just the adapter.
		assertEquals(0, ((ListView) openMyComments().findViewById(R.id.my_comments_comment_list)).getAdapter().getCount());
	}

	/** More than one page of comments: scrolling to the end of the list loads the rest. */
	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		commentOnSixteenApps("ivan");

		MyCommentsActivity mine = openMyComments();
		final ListView list = (ListView) mine.findViewById(R.id.my_comments_comment_list);
		// The first page holds fifteen comments, leaving the sixteenth for the next page.
		assertEquals(15, list.getAdapter().getCount());
		// Selecting the last loaded row counts as reaching the end of the list, which starts the
		// next-page load.
		list.setSelection(14);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 16;
			}
		}, 10000);
		assertEquals(16, list.getAdapter().getCount());
	}

	/** The next page failing (the network gone) leaves the loaded comments shown, with no failure prompt over them. */
	@Test
	public void aFailedNextPageKeepsTheLoadedCommentsShown() throws Exception {
		commentOnSixteenApps("judy");
		MyCommentsActivity mine = openMyComments();
		ListView list = (ListView) mine.findViewById(R.id.my_comments_comment_list);
		// With the network flag off, the next-page request fails inside the app.
		HiAppStore.mApp.setNetworkFlag(false);
		list.setSelection(14);
		// A failed load gives nothing to wait on, so the test waits a fixed 500 ms before
		// checking.
		runFor(500);
		assertEquals(15, list.getAdapter().getCount());
		assertEquals(View.GONE, mine.findViewById(R.id.fragment_manage_recovery_no_app_prompt).getVisibility());
	}

	/** The user signs in and comments on the apps 1001 to 1016. */
	private static void commentOnSixteenApps(String user) throws Exception {
		// No detail page is open here, so the login is started directly and the dialog helper is
		// given null for the activity.
		LoginUtils.getInstance().startLogin();
		logInThroughDialog(null, user);
		long[] ids = {1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016};
		// A one-element array lets the listeners count replies from inside anonymous classes.
		final int[] answered = {0};
		for (long id : ids) {
			AppStoreServiceHandler.getInstance(HiAppStore.mApp).commentMobileApp(8, "第" + id + "条", id, "",
					"1.0", 1, "", new DataRetrieveListener() {
						@Override
						public void dataRetrieved(int requestId, Object data) {
							// Every callback counts, whatever data it brings, so the wait below
							// shows that sixteen answers came back, not that sixteen comments were
							// saved.
							answered[0]++;
						}
					});
		}
		// The wait succeeds only once all sixteen comments have been answered, within 20 s.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answered[0] == 16;
			}
		}, 20000);
	}

	/** A reply sent to the store by someone else, straight to the stand-in server. */
	private static void replyAsOtherUser(long commentId, String text) throws Exception {
		URL url = new URL(AppDetailActivityTest.server.getHttpBaseUrl() + "/api/commentop?optype=2&commentid=" + commentId
				+ "&accessToken=someone-else&comment=" + URLEncoder.encode(text, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// The status is checked and the connection is closed without the body being read.
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}

	private static MyCommentsActivity openMyComments() throws Exception {
		final MyCommentsActivity mine = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The progress bar goes away when the first page has loaded.
				return mine.findViewById(R.id.my_comments_loading_progressbar).getVisibility() != View.VISIBLE;
			}
		}, 10000);
		// A further 200 ms runs after the bar hides, before the caller reads the list.
		runFor(200);
		return mine;
	}
}
