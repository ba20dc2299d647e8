/*
 * Removes a package through ScilentUninstallThread and checks how the outcome reaches its
 * listener. setUp installs one package in Robolectric's shadow package manager. The test runs the
 * work on the test thread and then releases the shadow's pending uninstall callbacks. It expects
 * exactly one success event for that package, no started activity, and no remaining package entry.
 */
package com.zalmevik.hiphone.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An app is removed silently through the platform's deletePackage, and the caller hears
 * of it through its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ScilentUninstallThreadTest {

	private Application app;
	private ShadowPackageManager packageManager;

	@Before
	public void setUp() {
		// Runs main-looper work left over from the Application's start before this test changes
		// the package manager.
		shadowOf(Looper.getMainLooper()).idle();
		app = RuntimeEnvironment.getApplication();
		packageManager = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.removed";
		packageManager.installPackage(info);
	}

	@Test
	public void packageIsDeletedSilentlyAndTheListenerHearsIt() {
		final List<String> events = new ArrayList<String>();

		// Calling run() directly does the work on the test thread, so everything it does has
		// finished before the next line.
		new ScilentUninstallThread("com.example.removed",
				new ScilentUninstallThread.UnInstallListener() {
					public void onUninstalled(String packName) {
						events.add("uninstalled " + packName);
					}

					public void onUninstallFailed(String packName) {
						events.add("failed " + packName);
					}
				}).run();
		// The shadow holds delete callbacks until this call, so without it the listener never
		// fires and events stays empty.
		packageManager.doPendingUninstallCallbacks();

		assertEquals("[uninstalled com.example.removed]", events.toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(packageManager.getInternalMutablePackageInfo("com.example.removed"));
	}
}
