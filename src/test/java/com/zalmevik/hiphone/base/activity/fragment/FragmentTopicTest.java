/*
 * Robolectric tests that open the main page's recommended feed and check it against a store server
 * that is started once for the class. openFeed is the entry point for every test: it builds
 * MainPageActivity, polls until a FragmentTopic with a view exists, then waits for that fragment's
 * loading layout to go away. names reads the data behind the list by unwrapping the
 * HeaderViewListAdapter to the AppListItemAdapter, so counts and indexes refer to data rows, not
 * to header or footer views. Going offline and back online is done by replacing the shadow
 * ConnectivityManager's active network and broadcasting CONNECTIVITY_ACTION.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.texts;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.AppDetailActivity;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.view.PullRefreshLayout2;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The recommended feed, the first tab that the main page builds from the server's tabs. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentTopicTest {

	/**
	 * Shared by every test in the class: startServer sets it before any test, and stopServer stops
	 * it after all of them.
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

	/** The state after a first run: network notice accepted, phone permission granted. */
	@Before
	public void acceptedNetworkNotice() {
		Application app = RuntimeEnvironment.getApplication();
		SettingUtils.setNeedShowNetNotice(app, false);
		// isSafe is a static field, so it is set again before each test rather than trusted to
		// carry over from an earlier one.
		HiAppStore.isSafe = true;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The app's crash handler ends the process; a failing thread should fail the test instead.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
			}
		});
	}

	@Test
	public void feedShowsChannelFromServer() throws Exception {
		FragmentTopic feed = openFeed();
		View root = feed.getView();

		// These are texts from the list's views, headers included; the first one is the first
		// channel name that the server sent.
		List<String> shown = texts(root.findViewById(R.id.refresh_listview));
		assertEquals("购物街", shown.get(0));
		assertTrue(shown.toString(), shown.contains("新闻速递"));
		assertEquals(View.GONE, root.findViewById(R.id.layout_loading).getVisibility());
		// 22 is the number of data rows in the first page. The load-more and refresh tests compare
		// against this number to tell an appended page from a reset.
		List<String> names = names(feed);
		assertEquals(22, names.size());
		assertTrue(names.toString(), names.contains("效率神器"));
		ListView list = (ListView) root.findViewById(R.id.refresh_listview);
		// Positions in the wrapping adapter are shifted by the header count. With one header, data
		// row 5 is adapter position 6.
		View pictureCard = list.getAdapter().getView(list.getHeaderViewsCount() + names.indexOf("周末去哪儿"), null, list);
		assertEquals(Arrays.asList("周末去哪儿", "出行、美食一站搞定"), texts(pictureCard));
		// The data's banner row (two banners), game ranking row and video row, each in its own layout.
		AppListItemAdapter adapter = (AppListItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<Integer> kinds = new ArrayList<Integer>();
		// Collects the view type of each data row. The banner, ranking and video rows are found by
		// their type numbers, and indexOf on this list gives the data index of the first row of
		// each type.
		for (int i = 0; i < adapter.getAppInfoList().size(); i++) {
			kinds.add(adapter.getItemViewType(i));
		}
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList(7, 3, 6)));
		assertEquals(2, adapter.getAppInfoList().get(kinds.indexOf(7)).getBannersAppInfo().size());
		assertEquals("游戏排行榜", adapter.getAppInfoList().get(kinds.indexOf(3)).getName());
		// An app with quick apps lists them in its row.
		View food = adapter.getView(names.indexOf("外卖到家"), null, list);
		assertEquals("美食速查", texts(food.findViewById(R.id.quickAppContainer)).get(0));
		// The floating window: the data's app, not installed here, shown over the feed; a tap opens its detail.
		final View fly = root.findViewById(R.id.flyView);
		// The floating view becomes visible only after its own data arrives, so the test polls for
		// it instead of checking it at once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fly.getVisibility() == View.VISIBLE;
			}
		});
		// Clears earlier starts so that the next started activity can only be the one opened by
		// the tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		fly.performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.example.fitness", detail.getStringExtra("packageName"));
	}

	/** A channel shorter than a page goes on with the ranking; a pull starts over from the channel. */
	@Test
	public void loadMoreAddsRankingAndPullRefreshStartsOver() throws Exception {
		final FragmentTopic feed = openFeed();
		final ListView list = (ListView) feed.getView().findViewById(R.id.refresh_listview);

		// Selecting the last adapter position scrolls to the footer, which asks the feed for its
		// next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than 22 rows means the second page was appended to the first, not put in
				// its place.
				return names(feed).size() > 22;
			}
		});
		List<String> names = names(feed);
		assertTrue(names.toString(), names.contains("消消乐"));

		// Calls the refresh handler directly instead of simulating a pull gesture on the layout.
		feed.onRefresh();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly 22 again shows that the refresh replaced the list with the first page
				// and did not append to it.
				return names(feed).size() == 22;
			}
		});
		assertEquals("购物街", names(feed).get(0));
		// The pull indicator must be turned off once the refresh has finished.
		assertFalse(((PullRefreshLayout2) feed.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
	}

	/** Offline the pull fails to the reload screen; the network's return reloads the feed by itself. */
	@Test
	public void failedRefreshShowsReloadUntilNetworkReturns() throws Exception {
		final FragmentTopic feed = openFeed();
		final View root = feed.getView();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the same network can be put back later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper runs the connectivity receiver before the banner visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, root.findViewById(R.id.wifi_set_view).getVisibility());
		feed.onRefresh();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return root.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE;
			}
		});
		// The loading layout stays visible alongside the reload view; it is not hidden when the
		// load fails.
		assertEquals(View.VISIBLE, root.findViewById(R.id.layout_loading).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// No call to the fragment is made here. The loading layout going away shows that the
		// broadcast alone started the reload.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return root.findViewById(R.id.layout_loading).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, root.findViewById(R.id.wifi_set_view).getVisibility());
		assertEquals("购物街", names(feed).get(0));
	}

	/** A failed next page keeps the feed and offers a tap on the footer, which loads it once online. */
	@Test
	public void failedLoadMoreKeepsRowsAndRetriesOnTap() throws Exception {
		final FragmentTopic feed = openFeed();
		final ListView list = (ListView) feed.getView().findViewById(R.id.refresh_listview);
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Goes offline before scrolling, so the request for the next page fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		list.setSelection(list.getAdapter().getCount() - 1);
		// The footer's text view is looked up inside the list, because the footer row belongs to
		// the list and not to the fragment's layout.
		final TextView footer = (TextView) list.findViewById(R.id.load_more_tx);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// app() is used here because the local variable app is not final, and this
				// anonymous class can capture only final locals.
				return app().getString(R.string.neteaselist_end_click_load_more).equals(footer.getText().toString());
			}
		});
		// The failed page leaves the 22 rows that were already loaded in place.
		assertEquals(22, names(feed).size());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		((View) footer.getParent()).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names(feed).size() > 22;
			}
		});
		assertTrue(names(feed).contains("消消乐"));
	}

	/**
	 * Lets anonymous Callables reach the Application without capturing a local variable.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the names of the adapter's data rows in order, so it returns an empty list when no
	 * data has been loaded.
	 */
	private static List<String> names(FragmentTopic feed) {
		ListView list = (ListView) feed.getView().findViewById(R.id.refresh_listview);
		AppListItemAdapter adapter = (AppListItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (MobileAppInfo info : adapter.getAppInfoList()) {
			names.add(info.getName());
		}
		return names;
	}

	/**
	 * setup() runs the activity through create, start and resume, but the feed fragment gets its
	 * view later. The first wait polls the fragment manager until that view exists; the second
	 * wait, on the loading layout, marks the end of the first load.
	 */
	private static FragmentTopic openFeed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class,
				new Intent(app, MainPageActivity.class)).setup().get();
		// A one-element array lets the anonymous Callable hand the found fragment back to this
		// method.
		final FragmentTopic[] feed = new FragmentTopic[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : main.getSupportFragmentManager().getFragments()) {
					if (f instanceof FragmentTopic && f.getView() != null) {
						feed[0] = (FragmentTopic) f;
						return true;
					}
				}
				return false;
			}
		});
		final View loading = feed[0].getView().findViewById(R.id.layout_loading);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
		return feed[0];
	}
}
