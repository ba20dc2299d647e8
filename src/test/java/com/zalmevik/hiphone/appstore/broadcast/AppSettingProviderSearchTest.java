/*
 * Checks the settings provider's search answers. Each test puts the store in the state after a
 * first run, then installs one package through the package manager shadow and sends a
 * PACKAGE_ADDED broadcast. It then queries the provider by content URI and reads the package names
 * from the JSON held in each row's SUGGEST_COLUMN_TEXT_1 column. The StoreServer, started once for
 * the class, supplies the app list the matches come from. It has to be up before the first query
 * and is stopped after the last test.
 */
package com.zalmevik.hiphone.appstore.broadcast;

import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.util.SettingUtils;

import org.json.JSONObject;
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

/**
 * The system quick-search box asks the store's settings provider for apps matching what
 * the user typed (search_suggest_query), or asks it directly (globalsearch).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppSettingProviderSearchTest {

	/**
	 * This must equal the authority the provider is registered under in setUp and the host of
	 * every URI queried below. With any other value the resolver queries would not reach this
	 * provider.
	 */
	private static final String AUTHORITY = "com.zalmevik.hiphone.appstore.appsetting";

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
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The notice flag and the phone permission are set, and the main looper drained, before
		// the provider is created. That way both already hold when it answers.
		SettingUtils.setNeedShowNetNotice(app, false);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(Looper.getMainLooper()).idle();
		// Registers a new provider instance under AUTHORITY for each test, so the content resolver
		// queries below reach it.
		Robolectric.setupContentProvider(AppSettingProvider.class, AUTHORITY);
	}

	@Test
	public void quickSearchBoxGetsMatchingStoreApps() throws Exception {
		// The quick-search box must be installed above version 90070002 for search_suggest_query
		// to be answered; the cut-off is shown by oldQuickSearchBoxGetsNothing.
		install("com.android.quicksearchbox", 90070003);

		// The query text goes both in the last path segment and in the selection argument.
		// limit=10 leaves room for more than the two matches expected.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://" + AUTHORITY + "/search_suggest_query/出行?limit=10"),
				null, null, new String[] {"出行"}, null);

		assertEquals(2, cursor.getCount());
		List<String> packages = packages(cursor);
		assertTrue(packages.toString(), packages.contains("com.example.taxi"));
		assertTrue(packages.toString(), packages.contains("com.example.maps"));
	}

	@Test
	public void installedAppIsLeftOut() throws Exception {
		// Installing one of the two matching packages must drop it from the results, leaving only
		// the other.
		install("com.example.taxi", 24);

		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://" + AUTHORITY + "/globalsearch?limit=10"),
				null, null, new String[] {"出行"}, null);

		List<String> packages = packages(cursor);
		assertEquals(1, packages.size());
		assertEquals("com.example.maps", packages.get(0));
	}

	/** Quick-search boxes up to version 90070002 are not answered. */
	@Test
	public void oldQuickSearchBoxGetsNothing() {
		install("com.android.quicksearchbox", 90070002);

		// For an old quick-search box the provider gives back a null cursor, not an empty one.
		assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://" + AUTHORITY + "/search_suggest_query/出行?limit=10"),
				null, null, new String[] {"出行"}, null));
	}

	/** Installs a package the way the system does, with the broadcast the store listens to. */
	private static void install(String packageName, int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		// This is a minimal PackageInfo. versionName is just the version code as text, and
		// applicationInfo carries the same package name.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = String.valueOf(versionCode);
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The broadcast is sent after the install, so a receiver that asks the package manager
		// already finds the package. Idling the main looper then runs the receivers before the
		// test goes on.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> packages(Cursor cursor) throws Exception {
		List<String> packages = new ArrayList<String>();
		// getColumnIndexOrThrow fails the test if the cursor has no suggestion text column. Each
		// value in that column is a JSON object whose packagename field is read.
		int column = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
		while (cursor.moveToNext()) {
			packages.add(new JSONObject(cursor.getString(column)).getString("packagename"));
		}
		return packages;
	}
}
