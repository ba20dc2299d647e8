/*
 * Walks the settings screen's about, disclaimer and notice rows the way a user taps them. Each tap
 * records the next started activity, which the test then builds from that intent and checks. The
 * version line must be the versionCode string followed by the package's versionName. The
 * disclaimer page must show disclaimer_content among its texts, and the notice page must use the
 * title and URL passed as extras. A StoreServer runs for the whole class, and the network notice
 * is marked as accepted before each test.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.design.widget.CollapsingToolbarLayout;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.SettingUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutActivityTest {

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
	public void consented() {
		// Marks the network notice as accepted before any activity is built, so the pages open
		// without it.
		SettingUtils.setNeedShowNetNotice(RuntimeEnvironment.getApplication(), false);
	}

	@Test
	public void settingsAboutShowsVersionAndDisclaimerText() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((View) settings.findViewById(R.id.settings_new_ivv_2).getParent()).performClick();
		Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
		TextView version = about.findViewById(R.id.about_text);
		// The expected text is the versionCode string resource followed directly by versionName,
		// with no separator between them.
		assertEquals(about.getString(R.string.versionCode) + versionName(), version.getText().toString());
		about.findViewById(R.id.tv_disclaimer).performClick();
		Intent disclaimerIntent = shadowOf(about).getNextStartedActivity();
		assertEquals(DisclaimerActivity.class.getName(), disclaimerIntent.getComponent().getClassName());

		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, disclaimerIntent).setup().get();
		// All texts under the content view are gathered, so disclaimer_content is found wherever
		// it sits in the layout.
		List<String> texts = texts(disclaimer.findViewById(android.R.id.content));
		assertTrue(texts.toString(), texts.contains(disclaimer.getString(R.string.disclaimer_content)));
	}

	@Test
	public void userAgreementRowOpensTheNoticePageWithItsUrlAndTitle() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((View) settings.findViewById(R.id.settings_new_ivv_3).getParent()).performClick();
		Intent notice = shadowOf(settings).getNextStartedActivity();
		assertEquals(AppNoticeActivity.class.getName(), notice.getComponent().getClassName());
		// The app_url_name extra carries the title that the page puts in its collapsing toolbar.
		// The appurl extra is the address the web view must have loaded last.
		assertEquals(settings.getString(R.string.user_dis), notice.getStringExtra("app_url_name"));
		AppNoticeActivity page = Robolectric.buildActivity(AppNoticeActivity.class, notice).setup().get();
		CollapsingToolbarLayout title = page.findViewById(R.id.coll_toolbar_layout);
		assertEquals(settings.getString(R.string.user_dis), title.getTitle().toString());
		assertEquals(notice.getStringExtra("appurl"), shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void theNoticePageOpenedAgainLoadsTheNewPage() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// showUser and showSafe are called with null in place of the view they normally receive.
		settings.showUser(null);
		ActivityController<AppNoticeActivity> page = Robolectric.buildActivity(AppNoticeActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		settings.showSafe(null);
		Intent privacy = shadowOf(settings).getNextStartedActivity();
		// The second started intent goes to the page that already exists through newIntent. Its
		// appurl must then be the last URL that page's web view loaded.
		page.newIntent(privacy);
		assertEquals(privacy.getStringExtra("appurl"), shadowOf((WebView) page.get().findViewById(R.id.wv)).getLastLoadedUrl());
	}

	/**
	 * Reads versionName from the package manager. A checked failure becomes an AssertionError, so
	 * callers need no throws clause.
	 */
	private static String versionName() {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Walks depth-first, parent before children. Unlike StartApp.visibleTexts, it also takes in
	 * hidden text views and empty ones.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
