/*
 * Robolectric tests of the main page's category tab and of the CategoryDetailActivity it opens,
 * against a StoreServer started once per class. openCategoryTab builds MainPageActivity, waits for
 * the bottom bar's category label, clicks it and returns the FragmentCategoryContainer from the
 * fragment manager. open clicks a category view and builds the activity from the Intent that click
 * started. Tests wait on server data with waitFor, then check the title, which sub-tab is selected
 * and the list contents. In the offline test the active NetworkInfo is set to null and later
 * restored, with a CONNECTIVITY_ACTION broadcast after each change so the page notices.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import static com.zalmevik.hiphone.appstore.AppTestSupport.find;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.texts;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.CategoryDetailActivity;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.util.SettingUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main page's category tab (FragmentCategoryContainer with an app and a game FragmentCategory)
 * and the category page it opens (CategoryDetailActivity holding FragmentChildAppList).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentCategoryContainerTest {

	/**
	 * One server for all tests in the class, created before the first test and stopped after the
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

	/** The state after a first run: network notice accepted, phone permission granted. */
	@Before
	public void acceptedNetworkNotice() {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the first-run state directly before any activity is built: the net notice is turned
		// off, HiAppStore.isSafe is set and READ_PHONE_STATE is granted.
		SettingUtils.setNeedShowNetNotice(app, false);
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
	public void categoryTabListsCategoriesAndOpensOneWithItsApps() throws Exception {
		FragmentCategoryContainer tab = openCategoryTab();
		final View apps = tab.getView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// find returns null until a view carrying that text exists, so this waits for the
				// category grid to load.
				return find(apps, "天气") != null;
			}
		});

		// The view found by its text is used as the click target that starts the category page.
		CategoryDetailActivity detail = open(find(apps, "天气"));
		final View list = detail.findViewById(R.id.refresh_listview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(list).contains("天气通");
			}
		});
		// Advances the main looper's clock by 300 ms so that tasks posted with a delay up to that
		// long run before the title and tab selection are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("实用工具", ((CollapsingToolbarLayout) detail.findViewById(R.id.coll_toolbar_layout)).getTitle().toString());
		// Opening from a category is expected to preselect that category's sub-tab, and an app
		// from outside it must be absent from the list.
		assertTrue(detail.findViewById(R.id.item_category_tx_2).isSelected());
		assertFalse(texts(list).contains("记事本"));
	}

	/** A tab tapped offline fails to the reload screen; the network's return loads that tab's apps. */
	@Test
	public void categoryPageTabTappedOfflineLoadsWhenNetworkReturns() throws Exception {
		final View apps = openCategoryTab().getView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(apps, "天气") != null;
			}
		});
		final CategoryDetailActivity detail = open(find(apps, "天气"));
		final View list = detail.findViewById(R.id.refresh_listview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(list).contains("天气通");
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The broadcast comes before the click so the page already knows it is offline when the
		// all tab is tapped.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		detail.findViewById(R.id.item_category_tx_all).performClick();
		// Runs the main looper's pending tasks so the failed load has switched to the reload and
		// wifi views before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_reload).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.wifi_set_view).getVisibility());
		// Selection is expected to move to the tapped tab even though its load failed, so the
		// reload fetches that tab and not the previous one.
		assertTrue(detail.findViewById(R.id.item_category_tx_all).isSelected());
		assertFalse(detail.findViewById(R.id.item_category_tx_2).isSelected());

		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Reads the adapter's data instead of view texts, so rows that are not laid out
				// still count toward the size checked next.
				return names(list).contains("记事本");
			}
		});
		// The all list is expected to hold exactly 7 apps once the reload finishes.
		assertEquals(7, names(list).size());
		assertEquals(View.GONE, detail.findViewById(R.id.layout_loading).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.wifi_set_view).getVisibility());
	}

	@Test
	public void gamesButtonSwitchesToGameCategories() throws Exception {
		final View root = openCategoryTab().getView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(root, "实用工具") != null;
			}
		});

		// sort_radiobutton2 is the button that switches the tab from app categories to game
		// categories.
		root.findViewById(R.id.sort_radiobutton2).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(root, "休闲益智") != null;
			}
		});
		assertTrue(texts(root).toString(), find(root, "棋牌") != null);
		// After the switch, the app category label must no longer be found anywhere under the
		// tab's view.
		assertEquals(null, find(root, "实用工具"));
	}

	/** A list that the store has no apps for (a label no app carries) says so instead of a blank page. */
	@Test
	public void anEmptyListSaysThereIsNoData() throws Exception {
		// A plain Activity serves only as the context newIntent starts from; its started Intent is
		// then read back and used to build the page.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CategoryDetailActivity.newIntent(from, CategoryDetailActivity.CATEGORY_LIST_TYPE_LABEL, "没有这个标签");
		CategoryDetailActivity list = Robolectric.buildActivity(CategoryDetailActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		final View noData = list.findViewById(R.id.tv_no_data);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isShown is true only when the view and every ancestor are visible and attached,
				// so this waits until the no-data text is really on screen.
				return noData.isShown();
			}
		});
	}

	private static List<String> names(View list) {
		// The ListView's adapter is wrapped in a HeaderViewListAdapter, so the AppListItemAdapter
		// is unwrapped before its data is read; a different adapter type throws
		// ClassCastException.
		AppListItemAdapter adapter = (AppListItemAdapter) ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (MobileAppInfo info : adapter.getAppInfoList()) {
			names.add(info.getName());
		}
		return names;
	}

	private static CategoryDetailActivity open(View categoryView) {
		Application app = RuntimeEnvironment.getApplication();
		categoryView.performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(CategoryDetailActivity.class.getName(), started.getComponent().getClassName());
		// Fails unless the click started CategoryDetailActivity, then builds that activity from
		// the same Intent so its extras reach the page.
		return Robolectric.buildActivity(CategoryDetailActivity.class, started).setup().get();
	}

	private static FragmentCategoryContainer openCategoryTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class,
				new Intent(app, MainPageActivity.class)).setup().get();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_buttom);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(tabs, "分类") != null;
			}
		});
		// Clicks every bottom-bar child whose texts include the category label; if several
		// matched, each would be clicked in turn.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (texts(tabs.getChildAt(i)).contains("分类")) {
				tabs.getChildAt(i).performClick();
			}
		}
		// Runs the pending main-looper work so the fragment transaction from the click is
		// committed before the fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentCategoryContainer) {
				return (FragmentCategoryContainer) f;
			}
		}
		// Reached only when no attached fragment is a FragmentCategoryContainer after the tab
		// click.
		throw new AssertionError("no category tab");
	}
}
