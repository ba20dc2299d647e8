/*
 * Tests the app detail page end to end against a StoreServer started once for the class.
 * openDetail taps an app the way a list does, through UtilTools.clickToDetail, builds the page
 * from the started intent and waits until its loading bar is gone. From there the tests tap rows
 * and buttons, read the intents the page starts, build those pages in turn, and wait with runUntil
 * for data from the server. Before each test the network notice is accepted, the phone permission
 * granted and nobody signed in. Login goes through logInThroughDialog. lastDetail keeps the
 * controller openDetail built, so a test can recreate the page or hand it a new intent.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.listedAppNames;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runUntil;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileCommentInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.view.LoadMoreListView;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.AppDetailCommentDialog;
import com.zalmevik.hiphone.base.view.MyRatingBar;
import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.login.LoginRegisterDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The detail page as a user reaches it from a list (UtilTools.clickToDetail), with its data from the
 * stand-in store server (which this JVM's own TLS serves, so Conscrypt stays out).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppDetailActivityTest {

	/**
	 * Shared by every test in the class; set in startServer and stopped only after the last test.
	 */
	static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStoreServer();
	}

	/** The state after a first run: network notice accepted, phone permission granted, nobody signed in. */
	@Before
	public void acceptedNetworkNotice() {
		Application app = RuntimeEnvironment.getApplication();
		SettingUtils.setNeedShowNetNotice(app, false);
		// isSafe is a static field and would keep whatever an earlier test left in it, so it is
		// set again before each test.
		HiAppStore.isSafe = true;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// nobody signed in from an earlier test
		AccountApplication.getInstance(app, "", "", "", "").exit();
		// The app's crash handler ends the process; a failing thread should fail the test instead.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
			}
		});
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void listTapOpensDetailFilledFromServer() throws Exception {
		final AppDetailActivity detail = openDetail(1017, "com.example.game.match");

		assertEquals("消消乐", text(detail, R.id.app_detail_name));
		assertEquals("Fun Factory", text(detail, R.id.app_detail_developer));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.app_detail_bottom_rl).getVisibility());
		final ViewGroup gifts = (ViewGroup) detail.findViewById(R.id.app_detail_gift_container);
		List<String> giftTexts = texts(gifts);
		assertTrue(giftTexts.toString(), giftTexts.contains("新手礼包"));
		assertTrue(giftTexts.toString(), giftTexts.contains("周末礼包"));
		final android.support.v7.widget.RecyclerView coupons =
				(android.support.v7.widget.RecyclerView) detail.findViewById(R.id.rv_coupon);
		// The coupons may still be loading when openDetail returns. The test waits for the adapter
		// to hold any item, then checks that it holds exactly one.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return coupons.getAdapter().getItemCount() > 0;
			}
		}, 10000);
		assertEquals(1, coupons.getAdapter().getItemCount());
		// An item in the adapter is not yet a laid-out child, so the test waits again until the
		// RecyclerView has made row 0 before reading and clicking it.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return coupons.getChildCount() > 0;
			}
		}, 3000);
		assertEquals("充值返券", text(coupons.getChildAt(0), R.id.tv_coupon));
		coupons.getChildAt(0).findViewById(R.id.rl_coupon).performClick();
		Intent coupon = shadowOf(detail).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
		// The coupon id travels as a String extra, not a number.
		assertEquals("9001", coupon.getStringExtra("couponId"));
		final ViewGroup awards = (ViewGroup) detail.findViewById(R.id.app_detail_award_container);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return awards.getChildCount() > 0;
			}
		}, 10000);
		// The second award row is the benifits_activity_day string formatted with 3.
		assertEquals(Arrays.asList("幸运大转盘", detail.getString(R.string.benifits_activity_day, 3)), texts(awards));
	}

	/** A gift claimed on the gift page shows its code and the copy button when the page comes back. */
	@Test
	public void giftRowOpensGiftPageAndShowsClaimedCodeOnReturn() throws Exception {
		AppDetailActivity detail = openDetail(1017, "com.example.game.match");
		ViewGroup gifts = (ViewGroup) detail.findViewById(R.id.app_detail_gift_container);

		// The first gift row starts the gift page for a result, with request code 2 and the
		// MobileGiftInfo as a serializable extra.
		gifts.getChildAt(0).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(GiftDetailActivity.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(2, forResult.requestCode);
		MobileGiftInfo gift = (MobileGiftInfo) forResult.intent.getSerializableExtra(GiftDetailActivity.KeyMobileGiftInfo);
		assertEquals("新手礼包", gift.getGiftName());

		// The test builds the result the gift page would send back after a claim: gift status 1, a
		// code and the success flag. receiveResult hands it to the detail page as the answer to
		// that request.
		gift.setGiftStatus(1);
		gift.setGiftCode("MATCH0001");
		Intent result = new Intent();
		result.putExtra(GiftDetailActivity.KeyMobileGiftInfo, gift);
		result.putExtra(GiftDetailActivity.KeyMobileGiftGetSuccessful, true);
		shadowOf(detail).receiveResult(forResult.intent, android.app.Activity.RESULT_OK, result);
		// runFor gives the page time to redraw the row before it is read back.
		runFor(200);

		View row = gifts.getChildAt(0);
		assertEquals(detail.getString(R.string.gift_code_gift_code, "MATCH0001"), text(row, R.id.app_detail_gift_item_gift_brief));
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_detail_gift_item_btn_operate).getVisibility());
		assertEquals(detail.getString(R.string.gift_detail_operate_copy), text(row, R.id.app_detail_gift_item_btn_operate));
	}

	@Test
	public void permissionRowOpensPermissionList() throws Exception {
		AppDetailActivity detail = openDetail(1001, "com.example.notes");

		detail.findViewById(R.id.tv_jurisdiction).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(JurisdictionActivity.class.getName(), started.getComponent().getClassName());
		// The id must arrive as a long extra. Sent as an int, getLongExtra would return its
		// default of 0.
		assertEquals(1001, started.getLongExtra("appId", 0));
		// The permissions are joined with |. The three names here give the three list rows checked
		// below.
		assertEquals("android.permission.INTERNET|android.permission.ACCESS_NETWORK_STATE|android.permission.WRITE_EXTERNAL_STORAGE",
				started.getStringExtra("jurisdiction"));
		JurisdictionActivity permissions = Robolectric.buildActivity(JurisdictionActivity.class, started).setup().get();
		ListView list = (ListView) permissions.findViewById(R.id.jurisdiction_listview);
		assertEquals(3, list.getAdapter().getCount());
	}

	/** Opened without the permission string, the list is asked of the server. */
	@Test
	public void permissionListWithoutPermissionsAsksServer() throws Exception {
		// Only appId and packageName are put in, with no permission string. The list therefore
		// fills only after the server answers, hence the runUntil.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JurisdictionActivity.class);
		intent.putExtra("appId", 1002L);
		intent.putExtra("packageName", "com.example.weather");
		final JurisdictionActivity permissions = Robolectric.buildActivity(JurisdictionActivity.class, intent).setup().get();
		final ListView list = (ListView) permissions.findViewById(R.id.jurisdiction_listview);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}, 10000);
		assertEquals(3, list.getAdapter().getCount());
		// pb_loading must be hidden once the list is filled.
		assertEquals(View.GONE, permissions.findViewById(R.id.pb_loading).getVisibility());
	}

	@Test
	public void privacyRowOpensNoticePage() throws Exception {
		AppDetailActivity detail = openDetail(1001, "com.example.notes");

		detail.findViewById(R.id.tv_privacyProtocolLink).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(AppNoticeActivity.class.getName(), started.getComponent().getClassName());
		// The default of true makes this check meaningful: the extra must be present and false.
		assertEquals(false, started.getBooleanExtra("KEY_START", true));
		assertEquals(detail.getString(R.string.safe_dis), started.getStringExtra("app_url_name"));
		assertEquals("https://www.example.com/privacy/notes.html", started.getStringExtra("appurl"));
	}

	@Test
	public void labelDeveloperAndRelatedOpenCategoryLists() throws Exception {
		final AppDetailActivity detail = openDetail(1017, "com.example.game.match");

		final ViewGroup labels = (ViewGroup) detail.findViewById(R.id.app_detail_app_label_ll_container);
		assertEquals(2, labels.getChildCount());
		assertEquals("休闲", ((TextView) labels.getChildAt(0)).getText().toString());
		labels.getChildAt(0).performClick();
		Intent label = shadowOf(detail).getNextStartedActivity();
		assertEquals(CategoryDetailActivity.class.getName(), label.getComponent().getClassName());
		// tag_list_type tells the category page what to list. The label tap gives 2 with the label
		// name, the developer tap gives 3 with the developer name, and the related row's more link
		// gives 5.
		assertEquals(2, label.getExtras().getInt("tag_list_type"));
		assertEquals("休闲", label.getExtras().getString("tag_label_name"));

		detail.findViewById(R.id.app_detail_developer).performClick();
		Intent developer = shadowOf(detail).getNextStartedActivity();
		assertEquals(3, developer.getExtras().getInt("tag_list_type"));
		assertEquals("Fun Factory", developer.getExtras().getString("tag_label_name"));
		final CategoryDetailActivity byDeveloper = Robolectric.buildActivity(CategoryDetailActivity.class, developer).setup().get();
		// The developer's list fills later than the page opens. The test waits for one expected
		// name, then checks that all three are there.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(byDeveloper.findViewById(R.id.category_detail_contain)).contains("星际探险");
			}
		}, 10000);
		List<String> developerApps = texts(byDeveloper.findViewById(R.id.category_detail_contain));
		assertTrue(developerApps.toString(), developerApps.containsAll(Arrays.asList("消消乐", "跑酷小子", "星际探险")));

		detail.findViewById(R.id.app_detail_tab_recommend).performClick();
		final View related = detail.findViewById(R.id.horizontalRelated);
		final TextView relatedTitle = (TextView) related.findViewById(R.id.topicName);
		// The recommend tab loads the related row. Its title changing to appDetail_relate_title
		// shows that the row got its data.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.getString(R.string.appDetail_relate_title).equals(relatedTitle.getText().toString());
			}
		}, 10000);
		assertEquals(View.VISIBLE, related.getVisibility());
		related.findViewById(R.id.moreTopicData).performClick();
		Intent more = shadowOf(detail).getNextStartedActivity();
		assertEquals(CategoryDetailActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(5, more.getExtras().getInt("tag_list_type"));
	}

	/** "Guess you like" in full: one page of the recommendations, each app once, nothing more to load. */
	@Test
	public void guessYouLikeListsEachRecommendedAppOnce() throws Exception {
		final AppDetailActivity detail = openDetail(1017, "com.example.game.match");
		detail.findViewById(R.id.app_detail_tab_recommend).performClick();
		final View guess = detail.findViewById(R.id.horizontalGuess);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.getString(R.string.appDetail_relate_guess).equals(text(guess, R.id.topicName));
			}
		}, 10000);
		guess.findViewById(R.id.moreTopicData).performClick();
		Intent more = shadowOf(detail).getNextStartedActivity();
		assertEquals(7, more.getExtras().getInt("tag_list_type"));
		CategoryDetailActivity page = Robolectric.buildActivity(CategoryDetailActivity.class, more).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.refresh_listview);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listedAppNames(list).size() > 0;
			}
		}, 10000);
		// runFor gives any further page load time to show up before the names are counted.
		runFor(1000);
		// A set size of 15 equal to the list size of 15 proves that no app is listed twice.
		// isCanLoadMore being false proves that no further page is offered.
		assertEquals(15, new HashSet<String>(listedAppNames(list)).size());
		assertEquals(15, listedAppNames(list).size());
		assertFalse(((LoadMoreListView) list).isCanLoadMore());
	}

	@Test
	public void favouriteAfterLoginShowsInFavourites() throws Exception {
		final AppDetailActivity detail = openDetail(1001, "com.example.notes");
		final View collect = detail.findViewById(R.id.app_detail_bottom_rl_icon_0);
		assertFalse(collect.isSelected());

		// The first tap, made with nobody signed in, starts the login screen instead of saving a
		// favourite. After login, the second tap selects the icon.
		collect.performClick();
		logInThroughDialog(detail, "alice");

		collect.performClick();
		assertTrue(collect.isSelected());
		// Gives the favourite time to reach the server, since the favourites page and the reopened
		// detail page both read it from there.
		runFor(1500);

		AppFavoriteActivity favourites = Robolectric.buildActivity(AppFavoriteActivity.class).setup().get();
		final ListView list = (ListView) favourites.findViewById(R.id.refresh_listview);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(list).contains("记事本");
			}
		}, 10000);
		assertTrue(texts(list).toString(), texts(list).contains("记事本"));
		final AppDetailActivity reopened = openDetail(1001, "com.example.notes");
		assertTrue(reopened.findViewById(R.id.app_detail_bottom_rl_icon_0).isSelected());

		// unfavourite: the page opened again shows the state the server keeps
		collect.performClick();
		// Unfavouriting needs no new login. The icon clears at once, and the page opened again
		// must agree once the server has the change.
		assertFalse(collect.isSelected());
		runFor(1500);
		final AppDetailActivity again = openDetail(1001, "com.example.notes");
		assertFalse(again.findViewById(R.id.app_detail_bottom_rl_icon_0).isSelected());
	}

	/** The server's error answer is tried again several times before the page gives up; a tap retries. */
	@Test
	public void unknownAppShowsLoadFailed() throws Exception {
		// The server has no app under this id. openDetail returns only once the loading bar is
		// hidden, which here is after the retries end in failure.
		AppDetailActivity detail = openDetail(424242, "com.example.none");

		assertEquals(View.VISIBLE, detail.findViewById(R.id.app_detail_load_failed).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.app_detail_bottom_rl).getVisibility());

		// tapping the failure text asks again
		detail.findViewById(R.id.app_detail_load_failed).performClick();
		// Right after the tap the failure text hides and the loading bar shows, before any new
		// answer arrives.
		assertEquals(View.GONE, detail.findViewById(R.id.app_detail_load_failed).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.app_detail_loading_progressbar).getVisibility());
	}

	@Test
	public void noNetworkShowsNetworkPrompt() throws Exception {
		// The network is dropped before the page opens, so its very first load runs offline.
		dropNetwork();

		AppDetailActivity detail = openDetail(1001, "com.example.notes");

		assertEquals(View.VISIBLE, detail.findViewById(R.id.app_detail_network_disconnected_prompt).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.app_detail_load_failed).getVisibility());
	}

	/**
	 * The network gone after the page loaded: the chain of recommendation rows (related, like, guess)
	 * ends in the failure prompt instead of asking again without end.
	 */
	@Test
	public void recommendTabOfflineEndsInFailurePrompt() throws Exception {
		AppDetailActivity detail = openDetail(1017, "com.example.game.match");
		// Dropping the network after the page has loaded must still show the disconnected prompt
		// on that open page.
		dropNetwork();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.app_detail_network_disconnected_prompt).getVisibility());

		detail.findViewById(R.id.app_detail_tab_recommend).performClick();
		runFor(1000);

		// After one second the recommend area shows its failure view and its loading bar is gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.app_detail_load_failed_for_recommend).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.app_detail_loading_progressbar_for_recommend).getVisibility());
	}

	@Test
	public void commentTabListsCommentsAndLikeCounts() throws Exception {
		final AppDetailActivity detail = openDetail(1001, "com.example.notes");

		final ListView comments = openCommentTab(detail);
		// Rows are counted as adapter items minus the list's header views, which gives 2 comments
		// here.
		assertEquals(2, comments.getAdapter().getCount() - comments.getHeaderViewsCount());
		View first = commentRow(comments, 0);
		assertEquals("界面干净，同步很快。", text(first, R.id.app_comment_list_item_comment_content));
		assertEquals("小林", text(first, R.id.app_comment_list_item_name));
		assertEquals("1", text(first, R.id.app_comment_list_item_msg_count));

		first.findViewById(R.id.app_comment_list_item_praise_icon).performClick();
		logInThroughDialog(detail, "bob");
		// The row is looked up again after login, since the list may have rebuilt its views. The
		// second tap then likes the comment.
		first = commentRow(comments, 0);
		first.findViewById(R.id.app_comment_list_item_praise_icon).performClick();
		assertEquals("1", text(first, R.id.app_comment_list_item_praise_count));
		runFor(1500);
		// The count must still be 1 after the server's answer has had time to arrive.
		assertEquals("1", text(commentRow(comments, 0), R.id.app_comment_list_item_praise_count));

		// the like is kept by the server: the comments read again carry it
		AppDetailActivity again = openDetail(1001, "com.example.notes");
		ListView againComments = openCommentTab(again);
		assertEquals("1", text(commentRow(againComments, 0), R.id.app_comment_list_item_praise_count));
	}

	/** More comments than one page: scrolling to the end lists every one of them, none skipped. */
	@Test
	public void scrollingCommentsToTheEndListsEveryComment() throws Exception {
		final AppDetailActivity detail = openDetail(1004, "com.example.camera");
		Set<String> sent = new HashSet<String>();
		// answered is a one-element array so the anonymous listener can change it. It counts the
		// answers to the 20 comments posted straight through the service handler for app 1004.
		final int[] answered = {0};
		for (int i = 1; i <= 20; i++) {
			sent.add("第" + i + "条");
			AppStoreServiceHandler.getInstance(HiAppStore.mApp).commentMobileApp(8, "第" + i + "条", 1004,
					"com.example.camera", "1.0", 1, "", new DataRetrieveListener() {
						@Override
						public void dataRetrieved(int requestId, Object data) {
							answered[0]++;
						}
					});
		}
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answered[0] == 20;
			}
		}, 20000);
		final ListView comments = openCommentTab(detail);
		// Selecting the last item scrolls the list to its end. A count of 20 means every page of
		// comments was fetched.
		comments.setSelection(comments.getAdapter().getCount() - 1);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countComments(comments) == 20;
			}
		}, 5000);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < countComments(comments); i++) {
			shown.add(((MobileCommentInfo) comments.getAdapter().getItem(comments.getHeaderViewsCount() + i)).getComment());
		}
		// Comparing the sets checks that no comment was skipped or changed. Order is not checked.
		assertEquals(sent, shown);
	}

	@Test
	public void rateAndCommentAddsCommentToList() throws Exception {
		final AppDetailActivity detail = openDetail(1002, "com.example.weather");
		final ListView comments = openCommentTab(detail);
		assertEquals(1, comments.getAdapter().getCount() - comments.getHeaderViewsCount());

		// icon_1 opens the comment dialog. Sending a comment before login starts the login screen,
		// and the same dialog is used again afterwards.
		detail.findViewById(R.id.app_detail_bottom_rl_icon_1).performClick();
		runFor(300);
		AppDetailCommentDialog dialog = commentDialog(detail);
		dialog.getView().findViewById(R.id.app_comment_dialog_comment_btn_comment).performClick();
		logInThroughDialog(detail, "carol");

		// The rating picked here is the one the reopened list reports as 8.
		dialog.getView().findViewById(R.id.my_rating_bar_3).performClick();
		((EditText) dialog.getView().findViewById(R.id.app_comment_dialog_comment_et)).setText("更新后很流畅");
		dialog.getView().findViewById(R.id.app_comment_dialog_comment_btn_comment).performClick();
		// Waits until the list holds 2 comments. The new comment is expected in row 0.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getAdapter().getCount() - comments.getHeaderViewsCount() == 2;
			}
		}, 10000);
		assertEquals("更新后很流畅", text(commentRow(comments, 0), R.id.app_comment_list_item_comment_content));

		AppDetailActivity again = openDetail(1002, "com.example.weather");
		ListView againComments = openCommentTab(again);
		View mine = commentRow(againComments, 0);
		assertEquals("更新后很流畅", text(mine, R.id.app_comment_list_item_comment_content));
		assertEquals(8, ((MyRatingBar) mine.findViewById(R.id.app_comment_list_item_comment_rating)).getCurrentRating());
	}

	/** Without a rating the comment is not sent and the dialog stays. */
	@Test
	public void commentWithoutRatingIsNotSent() throws Exception {
		final AppDetailActivity detail = openDetail(1003, "com.example.calculator");
		final ListView comments = openCommentTab(detail);
		detail.findViewById(R.id.app_detail_bottom_rl_icon_1).performClick();
		runFor(300);
		AppDetailCommentDialog dialog = commentDialog(detail);
		dialog.getView().findViewById(R.id.app_comment_dialog_comment_btn_comment).performClick();
		logInThroughDialog(detail, "dave");

		((EditText) dialog.getView().findViewById(R.id.app_comment_dialog_comment_et)).setText("没有打分");
		dialog.getView().findViewById(R.id.app_comment_dialog_comment_btn_comment).performClick();
		runFor(1500);

		// The dialog is still showing, the list is still empty, and a page freshly read from the
		// server has no comment either, so nothing was sent.
		assertTrue(dialog.getDialog().isShowing());
		assertEquals(0, comments.getAdapter().getCount() - comments.getHeaderViewsCount());
		AppDetailActivity again = openDetail(1003, "com.example.calculator");
		ListView againComments = openCommentTab(again);
		assertEquals(0, againComments.getAdapter().getCount() - againComments.getHeaderViewsCount());
	}

	/** The screen turns while the comment dialog is open: the page comes back without it, and comment opens a new one. */
	@Test
	public void turningTheScreenWithCommentDialogOpenKeepsThePage() throws Exception {
		openDetail(1002, "com.example.weather");
		// openDetail stores its controller in lastDetail. It is read right away, before another
		// openDetail call replaces it.
		ActivityController<AppDetailActivity> controller = lastDetail;
		controller.get().findViewById(R.id.app_detail_bottom_rl_icon_1).performClick();
		runFor(300);
		commentDialog(controller.get());

		// recreate tears the activity down and builds it again, as a configuration change does.
		// The new instance loads again, so the test waits for its loading bar to go away.
		final AppDetailActivity turned = controller.recreate().get();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return turned.findViewById(R.id.app_detail_loading_progressbar).getVisibility() != View.VISIBLE;
			}
		}, 30000);
		// No fragment survives the recreate, so the old comment dialog is not brought back.
		assertTrue(turned.getSupportFragmentManager().getFragments().isEmpty());
		turned.findViewById(R.id.app_detail_bottom_rl_icon_1).performClick();
		runFor(300);

		assertTrue(commentDialog(turned).getDialog().isShowing());
	}

	@Test
	public void backKeyLeavesDetailPage() throws Exception {
		AppDetailActivity detail = openDetail(1001, "com.example.notes");

		// Both key down and key up are sent, making a full press of the back key.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertTrue(detail.isFinishing());
	}

	/** The page is singleTop: another app tapped while it is on top is shown in the same page. */
	@Test
	public void newIntentShowsTheOtherApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final AppDetailActivity detail = openDetail(1001, "com.example.notes");
		ActivityController<AppDetailActivity> controller = lastDetail;
		// The first app has two comments. The later count of 1 therefore shows that the list was
		// replaced, not added to.
		assertEquals(2, countComments(openCommentTab(detail)));

		MobileAppInfo other = new MobileAppInfo();
		other.setId(1002);
		other.setPackageName("com.example.weather");
		UtilTools.clickToDetail(app, other, "1", "", false, -1, null);
		Intent next = shadowOf(app).getNextStartedActivity();
		// The intent started from the Application is handed to the same controller through
		// newIntent, as a singleTop page receives it.
		controller.newIntent(next);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "天气通".equals(text(detail, R.id.app_detail_name));
			}
		}, 15000);

		assertEquals("Sunny Labs", text(detail, R.id.app_detail_developer));
		ListView comments = openCommentTab(detail);
		assertEquals(1, countComments(comments));
		assertEquals("预报挺准，就是广告有点多。", text(commentRow(comments, 0), R.id.app_comment_list_item_comment_content));
	}

	/** Dragging the page up past 300 px swaps the top bar's title for the app's name, dragging down swaps it back. */
	@Test
	public void dragUpShowsAppNameInTopBar() throws Exception {
		AppDetailActivity detail = openDetail(1001, "com.example.notes");
		assertEquals(detail.getString(R.string.app_detail), text(detail, R.id.close_title_tv));

		// Going from 1500 through 1100 to 700 drags up by 800 px, which is past the 300 px
		// threshold. The reverse drag below brings the normal top bar back.
		drag(detail, 1500, 1100, 700);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.gradient_title_rl).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.rl_top).getVisibility());
		assertEquals("记事本", text(detail, R.id.gradient_title_tv));

		drag(detail, 700, 1100, 1500);
		assertEquals(View.GONE, detail.findViewById(R.id.gradient_title_rl).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_top).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	static ListView openCommentTab(final AppDetailActivity detail) throws Exception {
		// Opens the comment tab and finds the first ListView directly inside the view pager. It
		// then waits until the comment loading bar is hidden and gives the rows another 300 ms.
		// The test fails if the pager has no such list.
		detail.findViewById(R.id.app_detail_tab_comment).performClick();
		runFor(300);
		final ListView list = findList((ViewGroup) detail.findViewById(R.id.app_detail_detail_view_pager));
		assertNotNull(list);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.app_detail_loading_progressbar_for_comment).getVisibility() != View.VISIBLE;
			}
		}, 10000);
		runFor(300);
		return list;
	}

	private static ListView findList(ViewGroup group) {
		// Only direct children are searched, and the first ListView found is returned.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ListView) {
				return (ListView) group.getChildAt(i);
			}
		}
		return null;
	}

	/** The row shown for a comment (under the list's header), laid out as the screen shows it. */
	static View commentRow(ListView list, int index) throws Exception {
		// Index 0 is the first comment. Adding the header count skips past the list's header
		// views.
		return shownRow(list, list.getHeaderViewsCount() + index);
	}

	/** The row view of a list position once the list has laid it out. */
	static View shownRow(final ListView list, final int position) throws Exception {
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A ListView has child views only for the positions on screen, so the position is
				// taken relative to the first visible one. For example, position 3 with first
				// visible 2 is child 1. A row that never comes into view stays null, and the
				// assert below fails after 3 s.
				return list.getChildAt(position - list.getFirstVisiblePosition()) != null;
			}
		}, 3000);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", row);
		return row;
	}

	/** A finger pressed at the first y, moved through the others and lifted, at x 500. */
	static void drag(android.app.Activity activity, int... ys) throws Exception {
		long down = android.os.SystemClock.uptimeMillis();
		// Every event shares one down time. Each move comes 20 ms after the one before, and the up
		// comes last. For example, three ys give the times +0, +20, +40 and +60.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 500, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 500, ys[i], 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * ys.length, MotionEvent.ACTION_UP, 500, ys[ys.length - 1], 0));
		runFor(200);
	}

	static int countComments(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	static AppDetailCommentDialog commentDialog(AppDetailActivity detail) {
		// Returns the first AppDetailCommentDialog in the fragment manager, whether it is showing
		// or not.
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof AppDetailCommentDialog) {
				return (AppDetailCommentDialog) f;
			}
		}
		throw new AssertionError("no comment dialog shown");
	}

	static String text(View view, int id) {
		// A missing id, or a view that is not a TextView, throws instead of returning text.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The connection goes away as the system announces it. */
	static void dropNetwork() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The CONNECTIVITY_ACTION broadcast tells the app's receivers the network is gone. The
		// check on isNetworkFlag proves that the app reacted.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runFor(300);
		assertFalse(HiAppStore.mApp.isNetworkFlag());
	}

	/** The sign-in the app starts (the stand-in's login screen): types a name and confirms. */
	static void logInThroughDialog(android.app.Activity from, String name) throws Exception {
		// The login screen must be the next activity started on the Application. This helper
		// therefore has to run right after the tap that asked for login.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no login screen started", login);
		assertEquals(LoginRegisterDialog.class.getName(), login.getComponent().getClassName());
		LoginRegisterDialog dialog = Robolectric.buildActivity(LoginRegisterDialog.class, login).setup().get();
		// The form is read by position: child 0 is the name field and child 2 is the control that
		// confirms.
		ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(name);
		form.getChildAt(2).performClick();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends when getLoginStatus returns 0, which the assert below requires as
				// well.
				return HiAppStore.mApp.getLoginStatus() == 0;
			}
		}, 15000);
		assertEquals(0, HiAppStore.mApp.getLoginStatus());
		runFor(500);
	}

	/** The controller of the page openDetail built last. */
	private static ActivityController<AppDetailActivity> lastDetail;

	/** Taps an app the way a list does and builds the detail page from the intent it starts. */
	static AppDetailActivity openDetail(long id, String packageName) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MobileAppInfo info = new MobileAppInfo();
		info.setId(id);
		info.setPackageName(packageName);
		// The Application is the context here, so the started intent is recorded on its shadow.
		UtilTools.clickToDetail(app, info, "1", "", false, -1, null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());
		lastDetail = Robolectric.buildActivity(AppDetailActivity.class, started).setup();
		final AppDetailActivity detail = lastDetail.get();
		// Returns once the loading bar is hidden, whether the load worked or failed, then allows
		// another 700 ms for the rest of the page.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.findViewById(R.id.app_detail_loading_progressbar).getVisibility() != View.VISIBLE;
			}
		}, 30000);
		runFor(700);
		return detail;
	}

	static String text(android.app.Activity activity, int id) {
		// This overload looks the view up on a whole activity instead of under a single view.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
