package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.commentDialog;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.logInThroughDialog;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.openCommentTab;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.openDetail;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.runFor;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.runUntil;
import static com.zalmevik.hiphone.base.activity.AppDetailActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.view.AppDetailCommentDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

/** My comments (Me → My comments): one's own comments and deleting one. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyCommentsActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppDetailActivityTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppDetailActivityTest.stopServer();
	}

	@Before
	public void acceptedNetworkNotice() {
		new AppDetailActivityTest().acceptedNetworkNotice();
	}

	@Test
	public void ownCommentShowsAndCanBeDeleted() throws Exception {
		AppDetailActivity detail = openDetail(1023, "com.example.files");
		openCommentTab(detail);
		detail.findViewById(R.id.app_detail_bottom_rl_icon_1).performClick();
		runFor(300);
		AppDetailCommentDialog dialog = commentDialog(detail);
		dialog.getView().findViewById(R.id.app_comment_dialog_comment_btn_comment).performClick();
		logInThroughDialog(detail, "gina");
		dialog.getView().findViewById(R.id.my_rating_bar_4).performClick();
		((EditText) dialog.getView().findViewById(R.id.app_comment_dialog_comment_et)).setText("文件整理很方便");
		dialog.getView().findViewById(R.id.app_comment_dialog_comment_btn_comment).performClick();
		runFor(1500);

		MyCommentsActivity mine = openMyComments();
		final ListView list = (ListView) mine.findViewById(R.id.my_comments_comment_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("文件整理很方便", text(row, R.id.app_comment_list_item_comment_content));
		assertEquals("0", text(row, R.id.app_comment_list_item_msg_count));
		assertEquals(View.GONE, row.findViewById(R.id.app_comment_list_item_msg_circle).getVisibility());

		row.findViewById(R.id.my_comments_list_item_iv_delete).performClick();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		}, 10000);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, ((ListView) openMyComments().findViewById(R.id.my_comments_comment_list)).getAdapter().getCount());
	}

	private static MyCommentsActivity openMyComments() throws Exception {
		final MyCommentsActivity mine = Robolectric.buildActivity(MyCommentsActivity.class).setup().get();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mine.findViewById(R.id.my_comments_loading_progressbar).getVisibility() != View.VISIBLE;
			}
		}, 10000);
		runFor(200);
		return mine;
	}
}
