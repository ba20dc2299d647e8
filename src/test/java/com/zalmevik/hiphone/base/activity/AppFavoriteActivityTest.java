/*
 * Runs a Robolectric test of AppFavoriteActivity against a local store server, which is started
 * once before all tests of the class and stopped once after them. Before each test the setup of
 * AppDetailActivityTest runs, so both classes begin from the same consent state. The single test
 * waits for the no-data notice, checks that its text equals the string resource, fires its only
 * link and reads the intent recorded by the activity's shadow.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

/**
 * The favourites list (Me → Favourites). Adding a favourite and seeing it here is in
 * AppDetailActivityTest; this holds the empty list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppFavoriteActivityTest {

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStoreServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void acceptedNetworkNotice() {
		// A throwaway instance is made only to run that class's @Before method, so the
		// preconditions stay defined in one place.
		new AppDetailActivityTest().acceptedNetworkNotice();
	}

	/** No favourites: the notice shows, and its link leads to the main page's first tab. */
	@Test
	public void noFavouritesShowsNoticeLinkingToMainPage() throws Exception {
		final AppFavoriteActivity favourites = Robolectric.buildActivity(AppFavoriteActivity.class).setup().get();
		final View notice = favourites.findViewById(R.id.rl_nodata);
		// The notice becomes visible only after the list load finishes off the test thread, so the
		// test polls until it shows.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notice.getVisibility() == View.VISIBLE;
			}
		}, 10000);

		TextView text = (TextView) favourites.findViewById(R.id.tv_no_data);
		assertEquals(favourites.getString(R.string.favorite_notic), text.getText().toString());
		// The cast needs the text to have been set as styled text; a plain string would fail the
		// test here with a ClassCastException.
		Spanned spanned = (Spanned) text.getText();
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		// Calls the span's handler directly, as a tap would; Robolectric records the started
		// intent instead of launching the activity.
		links[0].onClick(text);
		Intent started = shadowOf(favourites).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("action_first_page", started.getStringExtra("ACTION"));
	}
}
