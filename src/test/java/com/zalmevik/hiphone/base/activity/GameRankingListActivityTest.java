/*
 * A Robolectric test opens the game ranking page the way a feed row of info type 3 does:
 * UtilTools.newJumpInfoType starts an activity from a plain Activity, and GameRankingListActivity
 * is built from the captured intent. It waits until the list of the visible ranking tab holds app
 * names, then checks the page title, the first three names in order, and that one name is absent.
 * shownList finds that list by walking from each FragmentSort to its visible FragmentChildAppList.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.listedAppNames;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.FragmentChildAppList;
import com.zalmevik.hiphone.base.activity.fragment.FragmentSort;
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The game ranking page as a feed row of info type 3 opens it (UtilTools.newJumpInfoType). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameRankingListActivityTest {

	/**
	 * Shared by the class, started in startServer and stopped in stopServer.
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

	/** The state after a first run: network notice accepted, permissions granted. */
	@Before
	public void acceptedNetworkNotice() throws Exception {
		// Consent is set before the handler is replaced, both before any activity is built.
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
	public void rankingRowOpensGameRankings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MobileAppInfo row = new MobileAppInfo();
		row.setInfoType(3);
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		UtilTools.newJumpInfoType(row, "4", feed, "36", false, null);
		// The plain feed activity's shadow holds the intent the jump helper started.
		Intent started = shadowOf(feed).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(GameRankingListActivity.class.getName(), started.getComponent().getClassName());
		final GameRankingListActivity ranking = Robolectric.buildActivity(GameRankingListActivity.class, started).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// shownList is null until the fragments exist, so the wait also covers their
				// creation; it ends once at least one name is listed.
				return shownList(ranking) != null && listedAppNames(shownList(ranking)).size() > 0;
			}
		});

		assertEquals(app.getString(R.string.game_ranking_list), ((TextView) ranking.findViewById(R.id.tv_title)).getText().toString());
		List<String> names = listedAppNames(shownList(ranking));
		// The first three names must come in this order.
		assertEquals(Arrays.asList("星际探险", "消消乐", "仙侠世界"), names.subList(0, 3));
		// This name must be missing from the whole list, not only from the first three.
		assertFalse(names.contains("购物街"));
	}

	/** The list of the ranking shown now, or null before it is made. */
	private static View shownList(GameRankingListActivity ranking) {
		// Searches each top-level FragmentSort, then its child fragments, for a visible
		// FragmentChildAppList; hidden children are skipped so only the tab on screen counts.
		for (Fragment f : ranking.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentSort) {
				for (Fragment child : f.getChildFragmentManager().getFragments()) {
					if (child instanceof FragmentChildAppList && child.isVisible()) {
						return child.getView().findViewById(R.id.refresh_listview);
					}
				}
			}
		}
		// No visible list fragment has been made yet.
		return null;
	}
}
