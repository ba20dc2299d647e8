/*
 * Robolectric tests of updating an installed app through a patch. setUp fetches the new and the
 * old APK bytes from the server. installOlder writes the old bytes to a temporary file and
 * registers version 15 with that file as its source. updateFromMe walks the UI from the main page
 * to the update button and runs until a task exists and an install intent has been seen.
 * installerFile checks that this intent names the task's save file and returns that file's bytes,
 * which are compared with the new APK.
 */
package com.zalmevik.hiphone.base.patchutil;

import static com.zalmevik.hiphone.appstore.AppTestSupport.downloadTaskOf;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.idleUntil;
import static com.zalmevik.hiphone.appstore.AppTestSupport.passStartPage;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runUntil;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.text;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hitv.download.bean.DownloadTask;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * With an older build of an app installed (the file the stand-in server serves for that
 * version), Me → Updates → Update downloads the server's bsdiff patch, the native patcher rebuilds
 * the new APK from the installed one and the installer gets it; a rebuilt file that is not the new
 * version's makes the app fetch the whole APK.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PatchUpdateTest {

	/**
	 * Both the server's file names and the installed package use this package name.
	 */
	private static final String PKG = "com.example.reader";

	private static StoreServer server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * newApk is the expected result of every update, and oldApk is what gets installed; both are
	 * fetched again for each test.
	 */
	private byte[] newApk;
	private byte[] oldApk;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStoreServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		freshSingletons(RuntimeEnvironment.getApplication());
		HiAppBaseStore.MOBILE_STATUS = false;
		// installIntent is static, so it is cleared here to stop an earlier test's install from
		// counting.
		installIntent = null;
		// Server file names are the package, an underscore and the version code, so 16 is the new
		// build and 15 the old one.
		newApk = fetch(PKG + "_16.apk");
		oldApk = fetch(PKG + "_15.apk");
	}

	@Test
	public void updateDownloadsThePatchAndInstallsTheRebuiltApk() throws Exception {
		installOlder(oldApk);

		DownloadTask task = updateFromMe();

		assertTrue(task.isPatchTask());
		// The patch must be under a quarter of the full APK, showing that a real diff was
		// downloaded and not the whole file.
		assertTrue(task.getPatchFileSize() + " of " + newApk.length, task.getPatchFileSize() < newApk.length / 4);
		// The patch file no longer exists once the new APK has been rebuilt from it.
		assertFalse(task.getPatchSaveFile().exists());
		assertArrayEquals(newApk, installerFile(task));
	}

	@Test
	public void aPatchThatDoesNotFitTheInstalledFileFallsBackToTheFullDownload() throws Exception {
		// Flipping one bit of the installed file means the patch, applied to it, no longer
		// produces the new APK.
		oldApk[1000] ^= 1;
		installOlder(oldApk);

		DownloadTask task = updateFromMe();

		// After the fallback the task is no longer a patch task, yet the installer still receives
		// the exact new APK.
		assertFalse(task.isPatchTask());
		assertArrayEquals(newApk, installerFile(task));
	}

	// ------------------------------------------------------------------ helpers

	private static byte[] fetch(String name) throws Exception {
		// Reads over plain HTTP from the server's download path.
		return readAll(new URL(server.getHttpBaseUrl() + "/download/" + name).openStream());
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Version 15 of the app is installed from this file. */
	private void installOlder(byte[] apk) throws Exception {
		// A new folder inside the rule's temporary folder for each call; the rule deletes it after
		// the test.
		File file = new File(folder.newFolder(), "base.apk");
		Files.write(file.toPath(), apk);
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.versionName = "1.5.0";
		// Version code 15 matches the old file fetched in setUp.
		info.setLongVersionCode(15);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PKG;
		// This label is how rowOf finds the app's row on the updates screen.
		info.applicationInfo.nonLocalizedLabel = "阅读器";
		info.applicationInfo.sourceDir = file.getAbsolutePath();
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** From the launcher: Me, then Updates, then Update on the app's row; waits until its task is finished. */
	private static DownloadTask updateFromMe() throws Exception {
		final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, passStartPage()).setup().get();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_buttom);
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The bottom bar is filled in after setup, so the test waits until all five tabs
				// exist before tapping the last one, Me.
				return tabs.getChildCount() == 5;
			}
		});
		tabs.getChildAt(4).performClick();
		runFor(300);
		main.findViewById(R.id.ll_personal_app_update).performClick();
		// Robolectric only records the started activity, so the ManageActivity is built by hand
		// from the recorded intent.
		Intent manage = shadowOf(main).getNextStartedActivity();
		assertEquals(ManageActivity.class.getName(), manage.getComponent().getClassName());
		final ManageActivity updates = Robolectric.buildActivity(ManageActivity.class, manage).setup().get();
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				row[0] = rowOf(updates.getWindow().getDecorView(), "阅读器");
				return row[0] != null;
			}
		});
		row[0].findViewById(R.id.btn_update).performClick();
		final DownloadTask[] task = new DownloadTask[1];
		// Runs for up to 60000 until the task exists and an install screen has been seen, covering
		// the download, the patch and any fallback.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				task[0] = downloadTaskOf(PKG);
				return task[0] != null && lastInstall() != null;
			}
		}, 60000);
		assertNotNull("no update task", task[0]);
		return task[0];
	}

	/**
	 * Keeps the last install intent between polls, because reading started activities consumes
	 * them.
	 */
	private static Intent installIntent;

	/** The latest install screen the app started. */
	private static Intent lastInstall() {
		Intent next;
		// Drains every started activity and keeps the last one that asks to view an APK.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(next.getAction())
					&& "application/vnd.android.package-archive".equals(next.getType())) {
				installIntent = next;
			}
		}
		return installIntent;
	}

	/** The bytes of the task's file, which the install screen was handed. */
	private static byte[] installerFile(DownloadTask task) throws Exception {
		assertNotNull("no install screen started", installIntent);
		// The install intent's last path segment must be the task's save file name, which ties the
		// installer to this task's file.
		assertEquals(task.getSaveFile().getName(), installIntent.getData().getLastPathSegment());
		return Files.readAllBytes(task.getSaveFile().toPath());
	}

	/**
	 * Depth-first search for a shown update row whose name text matches; rows that are not shown
	 * are skipped.
	 */
	private static View rowOf(View view, String name) {
		if (view.getId() == R.id.app_update_item && view.isShown() && name.equals(text(view, R.id.tv_app_name))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = rowOf(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
