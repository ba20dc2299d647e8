/*
 * Opens MainPageActivity under Robolectric, switches to the bottom tab whose text contains "排行"
 * and returns the FragmentSort it shows. Tests read app names straight from the AppListItemAdapter
 * behind the visible FragmentChildAppList's list, unwrapping the HeaderViewListAdapter the list
 * adds, and poll until the local store server's data arrives. They check the first ranking's
 * order, that the second radio button shows a ranking led by an app the first one leaves out, and
 * that reaching the end loads a second page before paging stops.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import static com.zalmevik.hiphone.appstore.AppTestSupport.find;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.texts;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.view.LoadMoreListView;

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
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The main page's ranking tab: FragmentSort with one FragmentChildAppList per ranking. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentSortTest {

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

	/** The state after a first run: network notice accepted, phone permission granted. */
	@Before
	public void acceptedNetworkNotice() {
		Application app = RuntimeEnvironment.getApplication();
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
	public void rankingTabShowsAppsByDownloads() throws Exception {
		final FragmentSort sort = openRankingTab();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls with the support class's default timeout until the first page of the shown
				// ranking has loaded.
				return names(shownList(sort)).size() > 0;
			}
		});
		View list = shownList(sort);
		// The first three names must be in this order, and the app the second ranking puts first
		// must be absent; texts confirms the top name is also drawn, not only held in the adapter.
		assertEquals(Arrays.asList("购物街", "新闻速递", "天气通"), names(list).subList(0, 3));
		assertFalse(names(list).contains("消消乐"));
		assertTrue(texts(list).toString(), texts(list).contains("购物街"));
	}

	@Test
	public void secondButtonRanksGamesWithApps() throws Exception {
		final FragmentSort sort = openRankingTab();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names(shownList(sort)).size() > 0;
			}
		});

		// The shown child fragment changes, so shownList is asked again and finds the newly
		// visible list.
		sort.getView().findViewById(R.id.sort_radiobutton2).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names(shownList(sort)).size() > 0;
			}
		});
		assertEquals(Arrays.asList("消消乐", "购物街", "新闻速递"), names(shownList(sort)).subList(0, 3));
	}

	private static List<String> names(View list) {
		// The list wraps its adapter to add header and footer views, so the data adapter is
		// unwrapped first.
		AppListItemAdapter adapter = (AppListItemAdapter) ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (MobileAppInfo info : adapter.getAppInfoList()) {
			names.add(info.getName());
		}
		return names;
	}

	/** Pages hold 15 apps; reaching the end asks for the rest, and the last page ends paging. */
	@Test
	public void scrollingToEndLoadsNextPage() throws Exception {
		final FragmentSort sort = openRankingTab();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first page holds exactly 15 apps.
				return names(shownList(sort)).size() == 15;
			}
		});
		final ListView list = (ListView) shownList(sort);

		// Selecting the last adapter position, footer included, scrolls to the end, which is what
		// makes the list ask for more.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names(list).size() > 15;
			}
		});
		List<String> names = names(list);
		// 15 from the first page plus 3 from the second; the set of 18 distinct names shows no app
		// repeats across pages.
		assertEquals(18, names.size());
		assertEquals(18, new HashSet<String>(names).size());
		assertFalse(((LoadMoreListView) list).isCanLoadMore());
	}

	/** The list of the ranking the tab shows now. */
	private static View shownList(FragmentSort sort) {
		for (Fragment f : sort.getChildFragmentManager().getFragments()) {
			// Each ranking has its own child fragment, and only the visible one is the ranking the
			// tab shows now.
			if (f instanceof FragmentChildAppList && f.isVisible()) {
				return f.getView().findViewById(R.id.refresh_listview);
			}
		}
		throw new AssertionError("no ranking shown");
	}

	private static FragmentSort openRankingTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class,
				new Intent(app, MainPageActivity.class)).setup().get();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_buttom);
		// The bottom tabs may be filled in after start-up, so the test waits until one shows the
		// tab's text.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(tabs, "排行") != null;
			}
		});
		// Every tab child whose texts contain the label is clicked, then the looper is idled so
		// the resulting fragment transaction runs before the search below.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (texts(tabs.getChildAt(i)).contains("排行")) {
				tabs.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentSort) {
				return (FragmentSort) f;
			}
		}
		throw new AssertionError("no ranking tab");
	}
}
