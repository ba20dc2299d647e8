/*
 * Tests ScilentFileInstallThread with a listener that records each outcome as a string in events.
 * With an existing file the thread runs on its own. The test waits until the thread is in a timed
 * wait, marks the session as succeeded through the shadow installer and expects one installed
 * event. With a missing file, run() on the test thread reports a failure with status 2 at once.
 */
package com.zalmevik.hiphone.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A removed preinstalled app is installed again from its APK file through a package
 * installer session, and the caller hears the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ScilentFileInstallThreadTest {

	private Application app;
	/**
	 * Copy-on-write because the listener can be called on the install thread while the test thread
	 * reads.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() {
		shadowOf(Looper.getMainLooper()).idle();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void apkFileIsInstalledThroughASession() throws Exception {
		File apk = new File(app.getFilesDir(), "recovered.apk");
		Files.write(apk.toPath(), "apk bytes".getBytes("UTF-8"));
		PackageInstaller installer = app.getPackageManager().getPackageInstaller();

		ScilentFileInstallThread thread = new ScilentFileInstallThread("com.example.recovered", apk, listener());
		thread.start();
		// the session is committed once the thread waits for the outcome
		for (long end = System.currentTimeMillis() + 5000; thread.getState() != Thread.State.TIMED_WAITING
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Marks the first, and here only, session as succeeded; the idle after it delivers the
		// result so that the thread can finish.
		shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
		shadowOf(Looper.getMainLooper()).idle();
		// A time limit on join makes a thread that never hears back fail the assert below instead
		// of hanging the test.
		thread.join(5000);

		assertFalse(thread.isAlive());
		assertEquals("[installed com.example.recovered]", events.toString());
	}

	@Test
	public void missingFileFailsAtOnce() throws Exception {
		// run() instead of start(), so the failure is recorded before the assert on the same
		// thread.
		new ScilentFileInstallThread("com.example.recovered", new File(app.getFilesDir(), "gone.apk"),
				listener()).run();

		assertEquals("[failed com.example.recovered 2]", events.toString());
	}

	private ScilentFileInstallThread.InstallListener listener() {
		return new ScilentFileInstallThread.InstallListener() {
			public void onInstalled(String packageName) {
				events.add("installed " + packageName);
			}

			public void onInstallFailed(String packageName, int installStatus) {
				events.add("failed " + packageName + " " + installStatus);
			}
		};
	}
}
