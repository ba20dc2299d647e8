/*
 * Robolectric tests that open BenifitsActivity through newJumpInfoType with info type 9, from a
 * plain host activity. Each test reads the group fragments from the activity's ViewPager adapter
 * and waits for their RecyclerViews to fill from the class's StoreServer. It then binds rows by
 * hand to check names, counts and click targets. Every test turns crash catching on and restores
 * consent before opening the area.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.catchCrashes;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitForNoCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.FragmentActivityTopic;
import com.zalmevik.hiphone.base.activity.fragment.FragmentGiftTopic;
import com.zalmevik.hiphone.base.util.UtilTools;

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
 * The welfare area as a list item of info type 9 opens it: one tab per gift or activity group; a gift
 * group lists the games with gifts and searches them, an activity group lists activity pages.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BenifitsActivityTest {

	/**
	 * Shared by every test in the class. It is started before the first test and stopped after the
	 * last.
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

	@Before
	public void consented() throws Exception {
		catchCrashes();
		AppTestSupport.consented(RuntimeEnvironment.getApplication());
	}

	@Test
	public void welfareItemOpensTheGroupsAndAGameOpensItsGifts() throws Exception {
		BenifitsActivity welfare = openWelfare();
		View page = welfare.getWindow().getDecorView();
		// The server offers three groups, so three tabs carry their names and the fourth tab is
		// hidden.
		assertEquals(View.VISIBLE, welfare.findViewById(R.id.benifits_radiogroup).getVisibility());
		assertEquals("热门礼包", text(page, R.id.benifits_radiobutton1));
		assertEquals("新游福利", text(page, R.id.benifits_radiobutton2));
		assertEquals("优惠活动", text(page, R.id.benifits_radiobutton3));
		assertEquals(View.GONE, welfare.findViewById(R.id.benifits_radiobutton4).getVisibility());

		// Group 0 is a gift group. The test waits until its list holds the server's three games.
		final RecyclerView games = fragment(welfare, FragmentGiftTopic.class, 0).getView().findViewById(R.id.recyclerViewGifts);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return games.getAdapter().getItemCount() == 3;
			}
		});
		View first = row(games, 0);
		assertEquals("消消乐", text(first, R.id.app_name));
		// The size line shows the gift count through the benifits_gift_num format, here with 2.
		assertEquals(String.format(welfare.getString(R.string.benifits_gift_num), 2), text(first, R.id.app_size));
		// Clicking a game starts GiftListActivity and passes the game's MobileAppInfo as a
		// serializable extra.
		first.findViewById(R.id.app_click_linear).performClick();
		Intent gifts = shadowOf(welfare).getNextStartedActivity();
		assertEquals(GiftListActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals("com.example.game.match", ((MobileAppInfo) gifts.getSerializableExtra("key_mobile_app_info")).getPackageName());
	}

	@Test
	public void searchInAGiftGroupListsTheMatchingGamesAndCancelGoesBack() throws Exception {
		BenifitsActivity welfare = openWelfare();
		View group = fragment(welfare, FragmentGiftTopic.class, 0).getView();
		final RecyclerView games = group.findViewById(R.id.recyclerViewGifts);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return games.getAdapter().getItemCount() == 3;
			}
		});
		EditText search = group.findViewById(R.id.actionbar_search);
		search.setText("仙侠");
		// The search runs on the IME search action, not on each keystroke.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final RecyclerView found = group.findViewById(R.id.recyclerViewGiftsSearch);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found.getVisibility() == View.VISIBLE;
			}
		});
		// Only 仙侠世界 matches "仙侠". While results show, the main list is hidden, and cancel swaps
		// the two lists back.
		assertEquals(1, found.getAdapter().getItemCount());
		assertEquals("仙侠世界", text(row(found, 0), R.id.app_name));
		assertEquals(View.GONE, games.getVisibility());

		group.findViewById(R.id.app_search_top_cancle).performClick();
		assertEquals(View.GONE, found.getVisibility());
		assertEquals(View.VISIBLE, games.getVisibility());
	}

	@Test
	public void anActivityGroupOpensItsActivityPage() throws Exception {
		BenifitsActivity welfare = openWelfare();
		// The third tab selects the activity group, which the adapter holds at index 2 as a
		// FragmentActivityTopic.
		welfare.findViewById(R.id.benifits_radiobutton3).performClick();
		final RecyclerView activities = fragment(welfare, FragmentActivityTopic.class, 2).getView().findViewById(R.id.recyclerViewGifts);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activities.getAdapter().getItemCount() > 0;
			}
		});
		View first = row(activities, 0);
		assertEquals("签到领好礼", text(first, R.id.activity_name));
		// The first activity shows 5 days left through benifits_activity_day, and the second has
		// not begun yet.
		assertEquals(welfare.getString(R.string.benifits_activity_day, 5), text(first, R.id.activity_left_time));
		assertEquals(welfare.getString(R.string.benifits_activity_unbegin), text(row(activities, 1), R.id.activity_left_time));
		// An activity row opens AppWebViewActivity, with its name in app_url_name and its page
		// address in appurl.
		first.findViewById(R.id.app_click_linear).performClick();
		Intent web = shadowOf(welfare).getNextStartedActivity();
		assertEquals(AppWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("签到领好礼", web.getStringExtra("app_url_name"));
		assertEquals("https://www.example.com/act/signin.html", web.getStringExtra("appurl"));
	}

	private static BenifitsActivity openWelfare() throws Exception {
		MobileAppInfo item = new MobileAppInfo();
		item.setInfoType(9);
		Activity listScreen = Robolectric.buildActivity(Activity.class).setup().get();
		// No game center is installed, so its welfare page can't be opened and the store's own opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		UtilTools.newJumpInfoType(item, "0", listScreen, "1", false, null);
		Intent intent = shadowOf(listScreen).getNextStartedActivity();
		assertEquals(BenifitsActivity.class.getName(), intent.getComponent().getClassName());
		final BenifitsActivity welfare = Robolectric.buildActivity(BenifitsActivity.class, intent).setup().get();
		// Returns only after the pager container is visible, so the tests can read its fragments.
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return welfare.findViewById(R.id.fragment_contioner).getVisibility() == View.VISIBLE;
			}
		});
		return welfare;
	}

	private static Fragment fragment(BenifitsActivity welfare, Class<? extends Fragment> type, int index) throws Exception {
		// Idling the main looper first lets pending fragment transactions and view creation
		// finish.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = ((android.support.v4.view.ViewPager) welfare.findViewById(R.id.fragment_contioner)).getAdapter() == null ? null
				: ((BenifitsActivity.FragmentManageAdapter) ((android.support.v4.view.ViewPager) welfare.findViewById(R.id.fragment_contioner)).getAdapter()).getItem(index);
		// The fragment's string form becomes the failure message, so a wrong type or a null shows
		// what was found.
		assertTrue(String.valueOf(f), type.isInstance(f));
		assertNotNull(f.getView());
		return f;
	}

	/** A row bound the way the list binds it. */
	@SuppressWarnings("unchecked")
	private static View row(RecyclerView list, int position) {
		// The adapter creates and binds a holder for the position directly, without relying on the
		// list's own layout.
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		// Idling runs any main-thread work the binding posted before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		return holder.itemView;
	}

	/**
	 * Casts to TextView, so an id that is missing from the view throws instead of returning text.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
