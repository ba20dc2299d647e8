/*
 * Calls the settings provider object directly, without a content resolver. Each test gets a new
 * provider and empties the process-wide download context. Where a test needs it, one task is added
 * whose package, version and byte counts the assertions read back through query or change through
 * update. Rows are always read by column name, not by position.
 */
package com.zalmevik.hiphone.appstore.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.DownloadState;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Other apps read the push setting and the running downloads through the store's
 * settings provider.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingProviderTest {

	/**
	 * Here the authority only labels the provider instance, since the queries call provider
	 * directly. The path segments appsetting and downloadtask choose what is answered.
	 */
	private static final String AUTHORITY = "com.zalmevik.hiphone.appstore.appsetting";

	private AppSettingProvider provider;

	@Before
	public void setUp() {
		// Work already queued on the main looper is run before the provider is made, so it does
		// not run in the middle of a test.
		shadowOf(Looper.getMainLooper()).idle();
		provider = Robolectric.setupContentProvider(AppSettingProvider.class, AUTHORITY);
		// the download engine is one per process; tests share it
		HiCommonService.getInstance().getDownloadContext().clear();
	}

	@Test
	public void appsettingGivesThePushFlag() {
		Cursor cursor = provider.query(Uri.parse("content://" + AUTHORITY + "/appsetting"), null, null, null, null);

		assertTrue(cursor.moveToFirst());
		assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("NotifyGameApp")));
	}

	@Test
	public void downloadtaskListsAPausedDownload() {
		addTask(DownloadContext.PAUSE);

		// Because setUp cleared the download context, the cursor holds exactly the one task added
		// above.
		Cursor cursor = provider.query(Uri.parse("content://" + AUTHORITY + "/downloadtask"), null, null, null, null);

		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToFirst());
		assertEquals("com.example.paused", cursor.getString(cursor.getColumnIndexOrThrow("packageName")));
		// The 40 comes from the string "40" passed to the DownloadTask constructor in addTask.
		assertEquals(40L, cursor.getLong(cursor.getColumnIndexOrThrow("versionCode")));
		// The 25 matches the 250 done of 1000 bytes in addTask's arguments, as a percent: 250 /
		// 1000 × 100 = 25.
		assertEquals(25d, cursor.getDouble(cursor.getColumnIndexOrThrow("progress")), 0.001);
		// A paused task is reported as AppStatusDis_Continue. It is compared by ordinal because
		// the column holds an int.
		assertEquals(Const.AppStatusDis.AppStatusDis_Continue.ordinal(),
				cursor.getInt(cursor.getColumnIndexOrThrow("status")));
	}

	@Test
	public void downloadtaskUpdatePausesTheNamedDownload() {
		DownloadTask task = addTask(DownloadContext.DOWNLOADING);
		ContentValues pause = new ContentValues();
		pause.put("status", 6);
		Uri uri = Uri.parse("content://" + AUTHORITY + "/downloadtask");

		// selectionArgs are the package name, then the version code. A package with no task gives
		// -1 and the matching one gives 0, and only the matching call must leave the task in
		// PAUSE.
		assertEquals(-1, provider.update(uri, pause, null, new String[] { "com.example.other", "40" }));
		assertEquals(0, provider.update(uri, pause, null, new String[] { "com.example.paused", "40" }));
		assertEquals(DownloadContext.PAUSE, task.getState());
	}

	private static DownloadTask addTask(DownloadState state) {
		// Every task made here has id 4001, package com.example.paused, version 40 and 250 of 1000
		// bytes done; only the state varies.
		DownloadTask task = new DownloadTask(4001L, "Paused", 1000L, "4.0", "com.example.paused", "", "",
				"http://127.0.0.1/4001.apk", "", RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(),
				"4001.apk", 1, "user", 0L, 250L, 0, 0, System.currentTimeMillis(), state, null,
				"1", "40", 0, false, "", "", "", 0L, "", "", 0L, false, 0L, 0L, "", "", "");
		HiCommonService.getInstance().getDownloadContext().addDownloadTask(task);
		return task;
	}
}
