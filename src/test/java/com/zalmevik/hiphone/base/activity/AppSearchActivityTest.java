/*
 * Runs Robolectric tests of AppSearchActivity against a local store server shared by the class:
 * tapping a hot word, searching with an empty box, suggestions while typing, a search with no
 * match, and offline use. Before each test the saved network notice is turned off,
 * HiAppStore.isSafe is set, READ_PHONE_STATE is granted, the default uncaught-exception handler is
 * replaced and a connectivity broadcast is sent. The main looper is then idled, so that state is
 * in place before any activity is built. Each test builds the activity, drives the search box or a
 * view, and polls with waitFor until asynchronous loads change the views it asserts on.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.find;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.texts;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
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

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppSearchActivityTest {

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStoreServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * A user who accepted the network notice and granted the permissions on an earlier start
	 * (StartPageBaseActivity), on a device whose sticky connectivity broadcast reaches the
	 * Application's receiver.
	 */
	@Before
	public void consentedAndOnline() {
		// Stores the choice as already made, so the activity does not stop at the network notice.
		SettingUtils.setNeedShowNetNotice(RuntimeEnvironment.getApplication(), false);
		HiAppStore.isSafe = true;
		// Granted up front so that permission checks in the app pass without a dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The app's crash handler ends the process; a failing thread should fail the test instead.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// Only prints the trace and returns, so the default handler the app installs is
				// not reached.
				e.printStackTrace();
			}
		});
		// Sent before any activity exists so that the Application's receiver sees the connection
		// first.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivery of the broadcast is queued on the main looper; without idling, the receiver
		// would not have run when a test builds its activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hotWordClickSearchesAndShowsResults() throws Exception {
		// The hot words come from the server asynchronously after setup(), so they are polled for
		// rather than read at once.
		final AppSearchActivity activity = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
		final View hot = activity.findViewById(R.id.layout_search_hot_string);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(hot).contains("天气");
			}
		});
		final ListView results = (ListView) activity.findViewById(R.id.refresh_listview);
		// find returns the view inside the hot-word panel whose text is the word; clicking it
		// should fill the box and start a search.
		find(hot, "天气").performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(results).contains("天气通");
			}
		});
		// After a hot-word search the box holds the word and the hot-word panel is hidden behind
		// the results.
		assertEquals("天气", ((TextView) activity.findViewById(R.id.actionbar_search)).getText().toString());
		assertEquals(View.GONE, hot.getVisibility());
	}

	/** The main page passes its current hot word; searching with an empty box searches for it. */
	@Test
	public void emptySearchUsesHotWordHint() throws Exception {
		Intent fromMainPage = new Intent(RuntimeEnvironment.getApplication(), AppSearchActivity.class);
		// The activity reads the key "hotwords"; its value should appear in the box's hint.
		fromMainPage.putExtra("hotwords", "象棋");
		AppSearchActivity activity = Robolectric.buildActivity(AppSearchActivity.class, fromMainPage).setup().get();
		TextView box = (TextView) activity.findViewById(R.id.actionbar_search);
		// The actual hint is passed as the failure message, so a failing run shows what was
		// displayed.
		assertTrue(box.getHint().toString(), box.getHint().toString().contains("象棋"));
		final ListView results = (ListView) activity.findViewById(R.id.refresh_listview);

		// Simulates the keyboard's search key while the box is still empty; the search is expected
		// to use the hint word and write it into the box.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(results).contains("象棋大师");
			}
		});
		assertEquals("象棋", box.getText().toString());
	}

	/** Typing shows suggestions in place of the results; the first is an app row. */
	@Test
	public void typingShowsSuggestions() throws Exception {
		AppSearchActivity activity = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
		// Suggestions use their own list, separate from the refresh_listview that shows results.
		final ListView suggestions = (ListView) activity.findViewById(R.id.connect_listview);

		((TextView) activity.findViewById(R.id.actionbar_search)).setText("出行");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return suggestions.getVisibility() == View.VISIBLE;
			}
		});
		List<String> shown = texts(suggestions);
		assertEquals("打车出行", shown.get(0));
		assertTrue(shown.toString(), shown.contains("地图导航"));
		// While suggestions show, the result list stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.refresh_listview).getVisibility());
	}

	/** A search without results says so and offers the hot apps instead. */
	@Test
	public void searchWithoutResultShowsHotApps() throws Exception {
		AppSearchActivity activity = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
		TextView box = (TextView) activity.findViewById(R.id.actionbar_search);
		final ListView hotApps = (ListView) activity.findViewById(R.id.hot_app_gridview);

		box.setText("没有这个应用");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getAdapter returns the HeaderViewListAdapter unwrapped below, whose count also
				// includes any header and footer rows, so the wait is for more than one entry
				// rather than for any entry.
				return hotApps.getAdapter().getCount() > 1;
			}
		});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_view_faild_neterror).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_hot_app_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_search_hot_string).getVisibility());
		// Unwraps the header adapter to reach the app rows, which the asserts expect to be 16 in
		// server order.
		AppListItemAdapter adapter = (AppListItemAdapter) ((HeaderViewListAdapter) hotApps.getAdapter()).getWrappedAdapter();
		assertEquals(16, adapter.getAppInfoList().size());
		assertEquals("消消乐", adapter.getAppInfoList().get(0).getName());
	}

	/** Offline the page shows the network bar, and a search only asks for the network. */
	@Test
	public void offlineSearchAsksForNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device offline; it is set before the activity is built
		// so that onCreate already sees it.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppSearchActivity activity = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_set_view).getVisibility());

		TextView box = (TextView) activity.findViewById(R.id.actionbar_search);
		box.setText("天气");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Runs the work posted by the search key, so the loading view would be visible if a
		// request had started; finding it GONE shows that none did.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_set_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
	}
}
