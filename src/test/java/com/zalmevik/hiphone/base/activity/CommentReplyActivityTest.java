/*
 * Robolectric tests that drive the comment-reply page from the app detail page, using the store
 * server and helpers of AppDetailActivityTest to open a detail page, its comment tab and rows, and
 * to log in through the dialog. Each test clicks a comment row's message icon and takes the intent
 * the detail page started for a result. openReplies builds CommentReplyActivity from that intent
 * and waits until its loading progress bar is no longer visible. The tests then post replies, like
 * the header comment, scroll to further pages or switch the network off, and check the reply list,
 * the detail page and a freshly opened reply page.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runUntil;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.commentRow;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.logInThroughDialog;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.openCommentTab;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.openDetail;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.shownRow;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Replies to a comment, reached from a comment row of the detail page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommentReplyActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Starts the server once for the class through the detail test, so the pages opened here
		// read the data that class's helpers rely on.
		AppDetailActivityTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppDetailActivityTest.stopServer();
	}

	@Before
	public void acceptedNetworkNotice() {
		// That setup is an instance method, so it runs on a new AppDetailActivityTest before each
		// test builds an activity.
		new AppDetailActivityTest().acceptedNetworkNotice();
	}

	@Test
	public void replyFromDetailCommentShowsAndCountsOnReturn() throws Exception {
		AppDetailActivity detail = openDetail(1001, "com.example.notes");
		ListView comments = openCommentTab(detail);
		commentRow(comments, 0).findViewById(R.id.app_comment_list_item_msg_icon).performClick();
		// The message icon starts the reply page for a result; the request is kept both to build
		// the reply page and to match the result handed back to the detail page later.
		ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
		assertNotNull(forResult);
		assertEquals(CommentReplyActivity.class.getName(), forResult.intent.getComponent().getClassName());

		CommentReplyActivity reply = openReplies(forResult.intent);
		final ListView replies = (ListView) reply.findViewById(R.id.comment_reply_comment_list);
		// Two rows: the comment itself at row 0 and its one existing reply at row 1, as the two
		// content checks below show.
		assertEquals(2, replies.getAdapter().getCount());
		assertEquals("界面干净，同步很快。", text(shownRow(replies, 0), R.id.app_comment_list_item_comment_content));
		assertEquals("同感，一直在用。", text(shownRow(replies, 1), R.id.app_comment_list_item_comment_content));
		// Reply rows carry no message icon, so looking it up on row 1 must return null.
		assertNull("a reply row shows the comment's message button", shownRow(replies, 1).findViewById(R.id.app_comment_list_item_msg_icon));

		EditText input = (EditText) reply.findViewById(R.id.comment_reply_bottom_comment_et);
		input.setText("我也觉得");
		// Signed out, this first click brings up the login dialog; after signing in as erin the
		// second click posts, the list grows from 2 to 3 rows and the input is cleared.
		reply.findViewById(R.id.comment_reply_bottom_commit_btn).performClick();
		logInThroughDialog(reply, "erin");
		reply.findViewById(R.id.comment_reply_bottom_commit_btn).performClick();
		assertEquals(3, replies.getAdapter().getCount());
		assertEquals("", input.getText().toString());
		// Runs for 1500 ms so the post's pending work finishes before the page is left and read
		// again.
		runFor(1500);

		// back on the detail page the comment counts the new reply
		reply.findViewById(backButton(reply)).performClick();
		// Robolectric does not pass the result back by itself: the test reads the code and intent
		// the reply page set and delivers them to the detail page with the original request
		// intent.
		ShadowActivity shadowReply = shadowOf(reply);
		assertEquals(Activity.RESULT_OK, shadowReply.getResultCode());
		shadowOf(detail).receiveResult(forResult.intent, shadowReply.getResultCode(), shadowReply.getResultIntent());
		runFor(200);
		// The first comment's reply count becomes 2: its one earlier reply plus erin's.
		assertEquals("2", text(commentRow(comments, 0), R.id.app_comment_list_item_msg_count));

		// the server keeps it: the replies read again hold it
		CommentReplyActivity again = openReplies(forResult.intent);
		// A second page built from the same intent reads the replies from the server again; row 2,
		// after the header and the old reply, is erin's.
		ListView againReplies = (ListView) again.findViewById(R.id.comment_reply_comment_list);
		assertEquals(3, againReplies.getAdapter().getCount());
		assertEquals("erin", text(againReplies.getAdapter().getView(2, null, againReplies), R.id.app_comment_list_item_name));
	}

	@Test
	public void likeCommentOnReplyPage() throws Exception {
		AppDetailActivity detail = openDetail(1017, "com.example.game.match");
		ListView comments = openCommentTab(detail);
		commentRow(comments, 0).findViewById(R.id.app_comment_list_item_msg_icon).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		CommentReplyActivity reply = openReplies(intent);
		ListView replies = (ListView) reply.findViewById(R.id.comment_reply_comment_list);
		// This comment has no replies yet, so the list holds only its header row.
		assertEquals(1, replies.getAdapter().getCount());
		// the header row as the list's adapter makes it
		View header = replies.getAdapter().getView(0, null, replies);

		// The first click while signed out opens the login dialog; after signing in as frank the
		// second click likes the comment.
		header.findViewById(R.id.app_comment_list_item_praise_icon).performClick();
		logInThroughDialog(reply, "frank");
		header.findViewById(R.id.app_comment_list_item_praise_icon).performClick();
		assertEquals("1", text(header, R.id.app_comment_list_item_praise_count));
		runFor(1500);

		// A fresh detail page reads the like count back from the server.
		AppDetailActivity again = openDetail(1017, "com.example.game.match");
		assertEquals("1", text(commentRow(openCommentTab(again), 0), R.id.app_comment_list_item_praise_count));
	}

	@Test
	public void repliesBeyondTheFirstPageAllShowOnceWhenScrolledTo() throws Exception {
		AppDetailActivity detail = openDetail(1002, "com.example.weather");
		commentRow(openCommentTab(detail), 0).findViewById(R.id.app_comment_list_item_msg_icon).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		List<String> posted = postTwentyReplies(openReplies(intent), "gina");

		final ListView replies = (ListView) openReplies(intent).findViewById(R.id.comment_reply_comment_list);
		// Each poll scrolls to the last row so the list asks for its next page; polling stops at
		// 21 rows (header plus 20 replies) or after 5000 ms.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				replies.setSelection(replies.getAdapter().getCount() - 1);
				return replies.getAdapter().getCount() >= 21;
			}
		}, 5000);
		List<String> shown = new ArrayList<String>();
		// Starts at 1 to skip the header row.
		for (int i = 1; i < replies.getAdapter().getCount(); i++) {
			shown.add(text(replies.getAdapter().getView(i, null, replies), R.id.app_comment_list_item_comment_content));
		}
		// Both lists are sorted before comparing, so order does not count, but a reply shown twice
		// or missing makes them differ.
		Collections.sort(posted);
		Collections.sort(shown);
		assertEquals(posted, shown);
	}

	/** The next page failing (the network gone) leaves the loaded replies shown, with no failure prompt over them. */
	@Test
	public void aFailedNextPageKeepsTheLoadedRepliesShown() throws Exception {
		AppDetailActivity detail = openDetail(1001, "com.example.notes");
		ListView comments = openCommentTab(detail);
		// Takes the second comment row, counting past the list's header views.
		comments.getAdapter().getView(comments.getHeaderViewsCount() + 1, null, comments)
				.findViewById(R.id.app_comment_list_item_msg_icon).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		postTwentyReplies(openReplies(intent), "hank");

		CommentReplyActivity reply = openReplies(intent);
		ListView replies = (ListView) reply.findViewById(R.id.comment_reply_comment_list);
		// Row count after the first page only.
		int firstPage = replies.getAdapter().getCount();
		// With the network flag off, scrolling to the last row makes the next-page load fail.
		HiAppStore.mApp.setNetworkFlag(false);
		replies.setSelection(firstPage - 1);
		runFor(500);
		assertEquals(firstPage, replies.getAdapter().getCount());
		// The count is unchanged and the load-failed view stays hidden.
		assertEquals(View.GONE, reply.findViewById(R.id.comment_reply_load_failed).getVisibility());
	}

	/** The user signs in on the reply page and posts twenty replies; returns their texts. */
	private static List<String> postTwentyReplies(CommentReplyActivity reply, String user) throws Exception {
		EditText input = (EditText) reply.findViewById(R.id.comment_reply_bottom_comment_et);
		List<String> posted = new ArrayList<String>();
		// Posts replies 1 to 20 in order and records their texts; only the first click meets the
		// login dialog, so it is followed by a sign-in and a second click.
		for (int i = 1; i <= 20; i++) {
			posted.add("回复" + i);
			input.setText("回复" + i);
			reply.findViewById(R.id.comment_reply_bottom_commit_btn).performClick();
			if (i == 1) {
				logInThroughDialog(reply, user);
				reply.findViewById(R.id.comment_reply_bottom_commit_btn).performClick();
			}
		}
		// Runs 2000 ms so the twenty posts finish before the caller opens a fresh page.
		runFor(2000);
		return posted;
	}

	private static CommentReplyActivity openReplies(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume before the wait.
		final CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first load has ended once the progress bar is no longer visible; the wait
				// gives up after 10000 ms.
				return reply.findViewById(R.id.comment_reply_loading_progressbar).getVisibility() != View.VISIBLE;
			}
		}, 10000);
		runFor(200);
		return reply;
	}

	private static int backButton(Activity activity) {
		View colorBack = activity.findViewById(R.id.iv_color_back);
		// The page's layout has either the coloured back button or the action bar's left button;
		// iv_color_back is checked first.
		return colorBack != null ? R.id.iv_color_back : R.id.actionbar_left;
	}
}
