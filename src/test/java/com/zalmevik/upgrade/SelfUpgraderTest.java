/*
 * Tests SelfUpgrader.upgrade against a loopback /sus/checkupgrade context whose status and body
 * each test sets. check() calls upgrade with the server as domain and an UpgradeEventHandler
 * subclass that writes strategy results, failures and finishApp into events. It then finds the
 * SelfUpgradeService start among the started services, builds and starts that service under
 * Robolectric, and idles the main looper until an event arrives or 10 s pass. The download test
 * then accepts the dialog, feeds the resulting intent to the same service and waits for the
 * install activity.
 */
package com.zalmevik.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The store asks the upgrade server for a newer version of itself, hears the answer
 * through its UpgradeEventHandler and, when the user agrees, downloads and installs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgraderTest {

	private HttpServer server;
	/**
	 * Volatile because the server thread reads status and answer while the test thread sets them.
	 */
	private volatile int status = 200;
	private volatile String answer;
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private Application app;
	private ServiceController<SelfUpgradeService> service;

	@Before
	public void setUp() throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		app = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/sus/checkupgrade", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void agreedUpgradeIsDownloadedCheckedAndInstalled() throws Exception {
		// 50000 bytes from seed 3; the answer carries their MD5 and length so the download can be
		// checked.
		final byte[] apk = new byte[50000];
		new Random(3).nextBytes(apk);
		server.createContext("/store.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, apk.length);
				OutputStream out = exchange.getResponseBody();
				out.write(apk);
				out.close();
			}
		});
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		// targetVersion 5 is what the saved file name ends with, "_5.apk".
		answer = "{\"resultCode\":0,\"targetVersion\":5,\"updateFlag\":1,\"versionName\":\"5.0\","
				+ "\"downloadUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/store.apk\","
				+ "\"fileSize\":" + apk.length + ",\"md5\":\"" + md5 + "\",\"description\":\"new things\"}";
		// A real Activity context, since this path shows a dialog and starts the download from it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		check(activity, Global.CHECK_BY_MENU);
		// The positive button of the latest dialog stands for the user agreeing to upgrade.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The agreement starts the service again; that intent goes to the same controller as start
		// id 2.
		Intent download = shadowOf(activity).getNextStartedService();
		service.withIntent(download).startCommand(0, 2);

		Intent install = null;
		// Polls up to 10 s, since the install activity starts only after the download has
		// finished.
		for (long end = System.currentTimeMillis() + 10000; install == null
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file name is package name, "_", target version, ".apk", in the files directory.
		File saved = new File(app.getFilesDir(), app.getPackageName() + "_5.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void versionNotNewerThanTheInstalledOneIsNoUpdate() throws Exception {
		// targetVersion 1 and updateFlag 2; the handler is expected to report "strategy 1/0", with
		// flag 0 rather than the server's 2.
		answer = "{\"resultCode\":0,\"targetVersion\":1,\"updateFlag\":2,\"versionName\":\"1.0\","
				+ "\"downloadUrl\":\"http://127.0.0.1/store.apk\",\"fileSize\":1234}";

		check(Global.CHECK_AUTO);

		assertEquals("strategy 1/0", events.get(0));
		assertTrue(stoppedBySelf());
	}

	@Test
	public void failedCheckIsReportedAndEndsTheRun() throws Exception {
		// A 500 with a non-JSON body.
		status = 500;
		answer = "busy";

		check(Global.CHECK_AUTO);

		assertEquals("failed", events.get(0));
		// Only the failure event: no strategy result and no finishApp.
		assertEquals(1, events.size());
		assertTrue(stoppedBySelf());
	}

	private boolean stoppedBySelf() throws InterruptedException {
		// Polls up to 5 s for the service to stop itself.
		for (long end = System.currentTimeMillis() + 5000; !shadowOf(service.get()).isStoppedBySelf()
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
		}
		return shadowOf(service.get()).isStoppedBySelf();
	}

	private void check(int checkType) throws InterruptedException {
		check(app, checkType);
		// With the application context, an automatic check must start no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void check(Context context, int checkType) throws InterruptedException {
		String domain = "http://127.0.0.1:" + server.getAddress().getPort();
		SelfUpgrader.upgrade(context, "tok", checkType, 0, 0, domain, new UpgradeEventHandler() {
			@Override
			protected void finishApp() {
				events.add("finishApp");
			}

			@Override
			protected void handleLoadStrategySuccess(int targetVersion, int updateFlag) {
				events.add("strategy " + targetVersion + "/" + updateFlag);
			}

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_STRATEGY_FAILED) {
					events.add("failed");
				}
				// super still runs, so the default handling goes on after the message is recorded.
				super.handleMessage(msg);
			}
		});
		// Other services may have been started too, so the loop skips them until the
		// SelfUpgradeService intent.
		Intent started = shadowOf(app).getNextStartedService();
		while (!SelfUpgradeService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		service = Robolectric.buildService(SelfUpgradeService.class, started).create().startCommand(0, 1);
		// Idles the main looper on each turn so messages posted to the handler are delivered and
		// can add events.
		for (long end = System.currentTimeMillis() + 10000; events.isEmpty()
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
