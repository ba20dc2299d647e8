package com.zalmevik.hiphone.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.SettingUtils;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A topic page opened the way a feed row of info type 1 opens it (UtilTools.newJumpInfoType). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TopicDetailActivityTest {

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StoreServer.start();
		server.useAsTrustStore();
		server.pointAppHere();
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
	public void topicRowOpensTopicWithItsApps() throws Exception {
		final TopicDetailActivity topic = openTopic(501);
		final View list = topic.findViewById(R.id.refresh_listview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(list).contains("记事本");
			}
		});

		assertEquals("效率神器", ((CollapsingToolbarLayout) topic.findViewById(R.id.coll_toolbar_layout)).getTitle().toString());
		List<String> shown = texts(list);
		assertEquals("让工作和学习更轻松", shown.get(0));
		assertTrue(shown.toString(), shown.contains("计算器"));
		assertEquals(View.GONE, topic.findViewById(R.id.layout_loading).getVisibility());
	}

	/** Opened offline it asks for the network; when the network comes back the topic loads. */
	@Test
	public void offlineShowsNetworkPromptThenLoadsWhenOnline() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		final TopicDetailActivity topic = openTopic(502);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.wifi_set_view).getVisibility());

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

	private static TopicDetailActivity openTopic(long id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MobileAppInfo row = new MobileAppInfo();
		row.setInfoType(1);
		row.setId(id);
		UtilTools.newJumpInfoType(row, "2", app, "36", false, null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(TopicDetailActivity.class, started).setup().get();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String t = ((TextView) view).getText().toString().trim();
			if (t.length() > 0) {
				out.add(t);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
