/*
 * Checks the main page as reached from the launcher: open walks the start page, builds
 * MainPageActivity from the intent it hands over, and waits until the server's tabs are drawn. The
 * tests cover tab taps and the selected color; the first-run essential-apps offer, found among the
 * activities the page started; the Me tab's server entries, which open web pages once a user is
 * signed in; and preview mode, in which an onNewIntent switches the page to the unpublished tabs.
 * server is shared by the class, and assertOpensPage uses its host and port to check the page
 * URLs.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.idleUntil;
import static com.zalmevik.hiphone.appstore.AppTestSupport.listedAppNames;
import static com.zalmevik.hiphone.appstore.AppTestSupport.passStartPage;
import static com.zalmevik.hiphone.appstore.AppTestSupport.signIn;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.FragmentCategoryContainer;
import com.zalmevik.hiphone.base.activity.fragment.FragmentPersonal;
import com.zalmevik.hiphone.base.activity.fragment.FragmentSort;
import com.zalmevik.hiphone.base.activity.fragment.FragmentTopic;
import com.zalmevik.hiphone.base.adapter.MainPageViewPageAdapter;
import com.zalmevik.hiphone.base.ui.recommand.RecommandAppsActivity;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hitv.hicloud.account.AccountApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main page as the start page opens it: its bottom tabs come from the stand-in server's tab
 * list, a tap on a tab shows that tab's page, and on the first run it offers the server's groups of
 * essential apps.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainPageActivityTest {

	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestSupport.startStoreServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Nobody stays signed in to the account stand-in for the next test's Application. */
	@After
	public void signOut() {
		AccountApplication.getInstance(null, null, null, null, null).exit();
	}

	@Test
	public void tappingTabsShowsTheirPages() throws Exception {
		MainPageActivity main = open();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_buttom);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
		PagerAdapter adapter = pager.getAdapter();

		// Five pages map one to one onto the bottom tabs: two topic feeds, categories, rankings
		// and Me.
		assertEquals(5, adapter.getCount());
		MainPageViewPageAdapter pages = (MainPageViewPageAdapter) adapter;
		assertTrue(pages.getItem(0) instanceof FragmentTopic);
		assertTrue(pages.getItem(1) instanceof FragmentTopic);
		assertTrue(pages.getItem(2) instanceof FragmentCategoryContainer);
		assertTrue(pages.getItem(3) instanceof FragmentSort);
		assertTrue(pages.getItem(4) instanceof FragmentPersonal);
		assertEquals(0, pager.getCurrentItem());

		// A tab tap is applied through the main looper, so the looper is idled before the pager
		// and tab colors are read.
		tabs.getChildAt(3).performClick();
		idle();
		assertEquals(3, pager.getCurrentItem());
		// Only the selected tab's title is drawn in the accent color; every other title goes back
		// to black.
		assertEquals(main.getResources().getColor(R.color.color_258bfa), title(tabs, 3).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.black), title(tabs, 0).getCurrentTextColor());

		tabs.getChildAt(4).performClick();
		idle();
		assertEquals(4, pager.getCurrentItem());
		assertEquals(main.getResources().getColor(R.color.black), title(tabs, 3).getCurrentTextColor());

		// Changing the page from the pager side must also recolor the tabs, so sync works in both
		// directions.
		pager.setCurrentItem(1, false);
		idle();
		assertEquals(main.getResources().getColor(R.color.color_258bfa), title(tabs, 1).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.black), title(tabs, 4).getCurrentTextColor());
	}

	@Test
	public void firstRunOffersServerEssentialAppGroups() throws Exception {
		final MainPageActivity main = open();
		// A one-element array lets the anonymous callable keep what it finds across polls.
		final Intent[] started = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// recommendations drains every started intent, so a match seen on one poll is gone
				// by the next; that is why it is stored and not looked up again.
				Intent found = recommendations(main);
				if (found != null) {
					started[0] = found;
				}
				return started[0] != null;
			}
		});

		Intent offer = started[0];
		assertNotNull("no essential apps offered", offer);
		@SuppressWarnings("unchecked")
		ArrayList<MobileAppListReply> groups =
				(ArrayList<MobileAppListReply>) offer.getSerializableExtra("key_recommand_list");
		List<String> titles = new ArrayList<String>();
		for (MobileAppListReply group : groups) {
			titles.add(group.getTitle());
		}
		assertEquals(Arrays.asList("装机必备", "热门游戏"), titles);
		// The first group, the essentials, holds six apps.
		assertEquals(6, groups.get(0).getMobileAppInfos().size());
		// Offering the groups also records that they were shown, so that later runs can skip them.
		assertTrue(SettingUtils.isHaveShowHotApps(main));
	}

	/** The Me tab's server entries (integral mall, sign-in) carry the server's names and open its pages for a signed-in user. */
	@Test
	public void meTabServerEntriesOpenTheMallAndSignInPages() throws Exception {
		MainPageActivity main = open();
		((ViewGroup) main.findViewById(R.id.ll_buttom)).getChildAt(4).performClick();
		// The Me fragment's view is taken from the adapter, which holds the page for index 4.
		final View me = ((MainPageViewPageAdapter) ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter()).getItem(4).getView();
		// The shop row stays hidden until the server's entries arrive, so the test waits for it to
		// become visible.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return me.findViewById(R.id.rl_shop).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("积分商城", text(me, R.id.tv_shop));
		assertEquals(View.VISIBLE, me.findViewById(R.id.tv_sign_point).getVisibility());
		assertEquals("签到领积分", text(me, R.id.tv_sign_point));

		// Tapping the login area starts the login screen; signIn completes it as the given user,
		// so the entries are then tapped while signed in.
		me.findViewById(R.id.ll_personal_login).performClick();
		signIn(shadowOf(main).getNextStartedActivity(), "carol");
		me.findViewById(R.id.rl_shop).performClick();
		assertOpensPage(main, "/pages/mall.html", "积分商城");
		me.findViewById(R.id.tv_sign_point).performClick();
		assertOpensPage(main, "/pages/signin.html", "签到领积分");
	}

	/** The settings' hidden preview opens the main page on the data's unpublished tabs and their channel. */
	@Test
	public void previewModeShowsTheUnpublishedTabs() throws Exception {
		MainPageActivity main = open();
		// The extra "ACTION" set to "action_is_preview" is what switches the running page into
		// preview mode.
		main.onNewIntent(new Intent(main, MainPageActivity.class).putExtra("ACTION", "action_is_preview"));
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_buttom);
		// Preview data has three tabs, so a count of three shows that the preview tab list has
		// replaced the normal one.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs.getChildCount() == 3;
			}
		});
		assertEquals("新版推荐", title(tabs, 0).getText().toString());
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
		// The first tab's feed loads after its tab, so the test waits until the preview channel's
		// app is listed.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View feed = ((MainPageViewPageAdapter) pager.getAdapter()).getItem(0).getView();
				return feed != null && listedAppNames(feed.findViewById(R.id.refresh_listview)).contains("星际探险");
			}
		});
		View feed = ((MainPageViewPageAdapter) pager.getAdapter()).getItem(0).getView();
		assertTrue(listedAppNames(feed.findViewById(R.id.refresh_listview)).contains("星际探险"));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * From the launcher to the main page: the user accepts the network notice, grants the
	 * permissions and skips the start picture.
	 */
	private static MainPageActivity open() throws Exception {
		// passStartPage accepts the network notice, grants the permissions and skips the start
		// picture, and returns whatever the start page launched next.
		Intent next = passStartPage();
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());

		final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_buttom);
		// Tabs are built from the server's reply, so the page counts as open only once at least
		// one tab is drawn.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs.getChildCount() > 0;
			}
		});
		return main;
	}

	private static void assertOpensPage(MainPageActivity main, String path, String title) {
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(AppWebViewActivity.class.getName(), page.getComponent().getClassName());
		// Only the end of the URL is checked, so the scheme does not matter; the URL itself is the
		// failure message.
		assertTrue(page.getStringExtra("appurl"), page.getStringExtra("appurl").endsWith("://" + server.getHostPort() + path));
		assertEquals(title, page.getStringExtra("app_url_name"));
	}

	private static TextView title(ViewGroup tabs, int index) {
		return (TextView) tabs.getChildAt(index).findViewById(R.id.tab_tv_text);
	}

	private static Intent recommendations(MainPageActivity main) {
		Intent found = null;
		Intent next;
		// The loop drains every started intent and keeps the last one aimed at
		// RecommandAppsActivity; intents without a component are skipped.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			if (next.getComponent() != null
					&& RecommandAppsActivity.class.getName().equals(next.getComponent().getClassName())) {
				found = next;
			}
		}
		// Null means that no intent for the essentials screen was started since the last drain.
		return found;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
