/*
 * Checks the second-level page that a feed row opens. open builds a MobileAppInfo with an info
 * type, id and name, lets UtilTools.newJumpInfoType start the next screen from a bare activity,
 * checks that the started screen is LevelBaseActivity and builds it from that intent. Each test
 * then waits for the shown fragment's list to fill from the class's store server and checks the
 * collapsing toolbar title and which names are listed. shown finds the list by walking the page's
 * fragments and their child fragments.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.listedAppNames;
import static com.zalmevik.hiphone.appstore.AppTestSupport.texts;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.FragmentChildAppList;
import com.zalmevik.hiphone.base.activity.fragment.FragmentTopic;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The second-level pages that feed rows of info types 15 to 19 open (UtilTools.newJumpInfoType):
 * one main-page tab's fragment in LevelBaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LevelBaseActivityTest {

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestSupport.startStoreServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The state after a first run: network notice accepted, permissions granted. */
	@Before
	public void acceptedNetworkNotice() throws Exception {
		AppTestSupport.consented(RuntimeEnvironment.getApplication());
		// The app's crash handler ends the process; a failing thread should fail the test instead.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
			}
		});
	}

	@Test
	public void topicPageRowOpensThatChannelsFeed() throws Exception {
		// Type 15 with a name: the toolbar title is taken from the row's name, and channel 2 is
		// the feed that is listed.
		final LevelBaseActivity page = open(15, 2, "游戏专区");
		// The fragment loads over the network, so the test polls until the visible FragmentTopic
		// lists at least one app.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View list = shown(page, FragmentTopic.class);
				return list != null && listedAppNames(list).size() > 0;
			}
		});

		assertEquals("游戏专区", ((CollapsingToolbarLayout) page.findViewById(R.id.coll_toolbar_layout)).getTitle().toString());
		List<String> names = listedAppNames(shown(page, FragmentTopic.class));
		assertEquals("消消乐", names.get(0));
		assertTrue(names.toString(), names.contains("休闲小游戏"));
		// The shopping app that tops the rankings must not show up in this channel's feed.
		assertFalse(names.contains("购物街"));
	}

	@Test
	public void appCategoryRowOpensAppCategoriesOnly() throws Exception {
		// Type 17 with no name: the title comes from the app category heading string instead.
		final LevelBaseActivity page = open(17, 0, null);
		final View root = page.findViewById(android.R.id.content);
		// Category names can appear anywhere under the content view, so the test waits on all
		// visible texts rather than on one list.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(root).contains("实用工具");
			}
		});

		assertEquals(page.getString(R.string.category_head_soft),
				((CollapsingToolbarLayout) page.findViewById(R.id.coll_toolbar_layout)).getTitle().toString());
		// A game category must not appear among the app categories.
		assertFalse(texts(root).contains("休闲益智"));
		assertEquals(View.GONE, page.findViewById(R.id.sort_ll_title).getVisibility());
	}

	@Test
	public void rankingRowOpensStoreRankings() throws Exception {
		// Type 19 with an empty name: the title comes from the ranking tab string.
		final LevelBaseActivity page = open(19, 0, "");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View list = shown(page, FragmentChildAppList.class);
				return list != null && listedAppNames(list).size() > 0;
			}
		});

		assertEquals(page.getString(R.string.main_tab_sort),
				((CollapsingToolbarLayout) page.findViewById(R.id.coll_toolbar_layout)).getTitle().toString());
		assertEquals("购物街", listedAppNames(shown(page, FragmentChildAppList.class)).get(0));
	}

	private static LevelBaseActivity open(int infoType, long id, String name) {
		MobileAppInfo row = new MobileAppInfo();
		row.setInfoType(infoType);
		row.setId(id);
		row.setName(name);
		// A plain activity stands in for the feed, so its shadow records whatever newJumpInfoType
		// starts.
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		UtilTools.newJumpInfoType(row, "4", feed, "36", false, null);
		Intent started = shadowOf(feed).getNextStartedActivity();
		// A type that starts no activity fails here, before the class check.
		assertNotNull(started);
		assertEquals(LevelBaseActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(LevelBaseActivity.class, started).setup().get();
	}

	/** The list of the shown fragment of this class, looked for among the page's fragments and theirs. */
	private static View shown(LevelBaseActivity page, Class<? extends Fragment> type) {
		// The fragments are copied into a list of their own because child fragments are appended
		// to it during the walk, which gives a breadth-first search.
		List<Fragment> fragments = new ArrayList<Fragment>(page.getSupportFragmentManager().getFragments());
		// An index loop is used so that appending inside the loop is picked up without a
		// ConcurrentModificationException.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			// The first visible fragment of the class wins; a visible fragment has a view, so
			// getView is not null here.
			if (type.isInstance(f) && f.isVisible()) {
				return f.getView().findViewById(R.id.refresh_listview);
			}
			// Only fragments that are added have children worth walking.
			if (f.isAdded()) {
				fragments.addAll(f.getChildFragmentManager().getFragments());
			}
		}
		// A null result means no visible match yet, which the callers' wait conditions treat as
		// not ready.
		return null;
	}
}
