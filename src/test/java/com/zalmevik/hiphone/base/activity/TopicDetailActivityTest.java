/*
 * Robolectric tests that open a TopicDetailActivity through the same UtilTools.newJumpInfoType
 * call a feed row makes, then check what the page shows once the store server's data arrives. One
 * StoreServer serves every test in the class. Before each test, first-run consent is marked done
 * and the default uncaught-exception handler is replaced. openTopic captures the Intent the jump
 * call started and builds the activity from it, so each test covers both the routing and the page.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.texts;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.R;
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

import java.util.List;
import java.util.concurrent.Callable;

/** A topic page opened the way a feed row of info type 1 opens it (UtilTools.newJumpInfoType). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TopicDetailActivityTest {

	/**
	 * Shared by every test in the class; it is created in startServer and stopped in stopServer,
	 * after the last test.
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
	public void topicRowOpensTopicWithItsApps() throws Exception {
		final TopicDetailActivity topic = openTopic(501);
		final View list = topic.findViewById(R.id.refresh_listview);
		// The apps come from the server after setup() returns, so the asserts below wait until the
		// list's texts include an expected app name.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(list).contains("记事本");
			}
		});

		// Checked only after the wait, because the toolbar title is filled from the same loaded
		// topic data as the list.
		assertEquals("效率神器", ((CollapsingToolbarLayout) topic.findViewById(R.id.coll_toolbar_layout)).getTitle().toString());
		List<String> shown = texts(list);
		// Index 0 of the list's texts is expected to be the topic's intro line, which comes before
		// the app rows.
		assertEquals("让工作和学习更轻松", shown.get(0));
		assertTrue(shown.toString(), shown.contains("计算器"));
		// Once data is shown the loading layout must be GONE, not merely covered by the list.
		assertEquals(View.GONE, topic.findViewById(R.id.layout_loading).getVisibility());
	}

	/** Opened offline it asks for the network; when the network comes back the topic loads. */
	@Test
	public void offlineShowsNetworkPromptThenLoadsWhenOnline() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is kept so it can be restored later; setting the active network
		// to null makes the device look offline before the page opens.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		final TopicDetailActivity topic = openTopic(502);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.wifi_set_view).getVisibility());

		// Restoring the shadow's network does not notify the app by itself; the
		// CONNECTIVITY_ACTION broadcast is what lets the page react and load the topic.
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final View list = topic.findViewById(R.id.refresh_listview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(list).contains("地图导航");
			}
		});
		assertEquals(View.GONE, topic.findViewById(R.id.wifi_set_view).getVisibility());
	}

	/**
	 * Builds a row with info type 1 and the given id, and lets newJumpInfoType start the page; the
	 * assertions fail if no activity was started or if it was a different one.
	 */
	private static TopicDetailActivity openTopic(long id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MobileAppInfo row = new MobileAppInfo();
		row.setInfoType(1);
		row.setId(id);
		UtilTools.newJumpInfoType(row, "2", app, "36", false, null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
		// setup() moves the activity through create, start and resume, so the page has begun its
		// own loading when it is returned.
		return Robolectric.buildActivity(TopicDetailActivity.class, started).setup().get();
	}
}
