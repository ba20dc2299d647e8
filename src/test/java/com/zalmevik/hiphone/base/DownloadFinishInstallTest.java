/*
 * Sends a finished download through the log service's reportDownloadFinish and watches what
 * reaches the system. The test writes a small file and builds a FINISHED task whose MD5 field
 * matches that file. It then polls until a deadline for the started install intent and for the
 * notification whose id is the task id. Last, it fires that notification's content intent and
 * expects the same install screen again.
 */
package com.zalmevik.hiphone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.zalmevik.cde.store.log.LogUtil;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

/**
 * The Application's download-event sink sends a finished download to the
 * system installer when the store may not install silently, and leaves a notification that
 * brings the installer back.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFinishInstallTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// FileProvider roots are forgotten before each test, so the content URI built later maps
		// against this test's files directory.
		forgetFileProviderRoots();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void finishedDownloadOpensTheSystemInstaller() throws Exception {
		// Precondition: the store lacks the install permission, which is the case where the system
		// installer is opened.
		assertTrue(HiAppBaseStore.PERMISSION != PackageManager.PERMISSION_GRANTED);
		byte[] apk = "not really an apk".getBytes("UTF-8");
		File file = new File(app.getFilesDir(), "3001.apk");
		Files.write(file.toPath(), apk);
		// The checksum text is the prefix MD5: followed by the digest in lowercase hex. b & 0xff
		// turns each byte into 0..255, so byte 0x0a prints as 0a.
		StringBuilder md5 = new StringBuilder("MD5:");
		for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		// Total size and downloaded bytes are both the file length, and the MD5 string matches the
		// file written above under the same file name 3001.apk.
		DownloadTask task = new DownloadTask(3001L, "Finished", apk.length, "1.0", "com.example.finished",
				"", "", "http://127.0.0.1/3001.apk", md5.toString(), app.getFilesDir().getAbsolutePath(),
				"3001.apk", 1, "user", 0L, apk.length, 0, 0, System.currentTimeMillis(),
				DownloadContext.FINISHED, null, "1", "1", 0, false, "", "", "", 0L, "", "", 0L, false,
				0L, 0L, "", "", "");
		// The task id 3001 is also the notification id looked up below.
		task.setTaskId(3001L);
		HiCommonService.getInstance().getDownloadContext().addDownloadTask(task);

		LogUtil.getInstance().getLogService().reportDownloadFinish(task);

		Intent started = null;
		// Polls every 20 ms for up to 10 s until an activity start is recorded on the Application.
		for (long end = System.currentTimeMillis() + 10000; started == null
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			started = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no install screen started", started);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		// The data URI must come from the FileProvider whose authority is the package name plus
		// .fileProvider, and the intent must grant read access to the receiving installer.
		assertEquals(app.getPackageName() + ".fileProvider", started.getData().getAuthority());
		assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// the "tap to install" notification brings the installer back
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification waiting = null;
		for (long end = System.currentTimeMillis() + 5000; waiting == null
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			// The notification is looked up by the task id, 3001, and polled for up to 5 s.
			waiting = notifications.getNotification(3001);
		}
		assertNotNull("no install notification", waiting);
		// The content intent is sent and the main looper idled. The activity it starts must be the
		// same view intent, with the same content URI.
		waiting.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, again.getAction());
		assertEquals(started.getData(), again.getData());
	}

	/**
	 * FileProvider keeps the roots it read in a static cache; every test has its own files
	 * directory.
	 */
	private static void forgetFileProviderRoots() throws Exception {
		// sCache is a private static field inside FileProvider, so reflection is used to reach it
		// and clear its map.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}
}
