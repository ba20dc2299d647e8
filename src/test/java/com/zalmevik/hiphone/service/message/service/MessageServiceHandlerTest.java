/*
 * Tests MessageServiceHandler against an in-process HttpServer on a loopback port. The server has
 * one context for message pulls, which returns the answer field and records the query string, and
 * one for config pulls, which returns config and records "config". setUp clears the static
 * singletons of the handler, DAO and database classes, marks network use as allowed, signs on with
 * a token, points the SDK domain at the server and installs one of the two licensed packages. The
 * pipeline is getConfig, getLicenseFromDB, getMsg, updateMaxId, requestDownloadUrlNotify in that
 * order; one test drives the same flow through MessageService.
 */
package com.zalmevik.hiphone.service.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.appstore.HiAppPhoneBaseStore;
import com.zalmevik.hiphone.appstore.broadcast.AppSettingProvider;
import com.zalmevik.hiphone.service.message.bean.MessageInfo;
import com.zalmevik.hiphone.service.message.bean.PackageBean;
import com.zalmevik.hiphone.service.message.dao.MessageServiceDao;
import com.zalmevik.hiphone.service.message.database.MessageDatabaseHandler;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push-message puller stores the licensed packages, pulls their messages from the
 * message server, shows them as notifications and opens a message's page when it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceHandlerTest {

	/**
	 * One message, id 7, whose startupCommand and startupUrl the tap test expects back on the
	 * opened intent.
	 */
	private static final String MSGS = "{\"response\":{\"resultCode\":\"0\",\"msgs\":[{\"id\":7,"
			+ "\"title\":\"New game\",\"content\":\"Try it\",\"packageName\":\"com.zalmevik.hiphone.appstore\","
			+ "\"startupCommand\":\"android.intent.action.VIEW\",\"startupType\":3,"
			+ "\"startupUrl\":\"himarket://website?url=http://127.0.0.1/page\"}]}}";

	/**
	 * Two licenses, but setUp installs only com.example.licensed, so one is expected to survive
	 * the filtering.
	 */
	private static final String CONFIG = "{\"response\":{\"resultCode\":\"0\",\"configPullCycle\":3600,"
			+ "\"msgPullCycle\":600,\"licenses\":[{\"license\":\"com.example.licensed\"},"
			+ "{\"license\":\"com.example.notinstalled\"}]}}";

	private HttpServer server;
	/**
	 * Volatile because the server's dispatcher thread reads these while tests assign them on the
	 * test thread.
	 */
	private volatile String answer = MSGS;
	private volatile String config = CONFIG;
	/**
	 * Written from the server thread and read by the test thread.
	 */
	private final List<String> queries = new CopyOnWriteArrayList<String>();
	private HiAppPhoneBaseStore app;
	private MessageServiceHandler handler;

	@Before
	public void setUp() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		app = (HiAppPhoneBaseStore) RuntimeEnvironment.getApplication();
		// Port 0 takes a free port; setUp reads it back through getAddress to build the domain.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/message/getPhoneMsg", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				queries.add(exchange.getRequestURI().getQuery());
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.createContext("/message/getPhoneMsgConfig", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Only a marker is stored, so after a getConfig the message query sits at index 1.
				queries.add("config");
				byte[] body = config.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// Registers AppSettingProvider under that authority so content queries to it resolve under
		// Robolectric.
		Robolectric.setupContentProvider(AppSettingProvider.class, "com.zalmevik.hiphone.appstore.appsetting");
		// Nulls every static field whose type is its own class, the singleton slots, so
		// getInstance builds objects tied to this test's Application and server port.
		for (Class<?> c : new Class<?>[] { MessageServiceHandler.class, MessageServiceDao.class,
				MessageDatabaseHandler.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// the user agreed to network use and the device is signed on
		HiAppStore.isSafe = true;
		SignonReplyInfo signOn = new SignonReplyInfo();
		signOn.setToken("token");
		app.setSignOnInfo(signOn);
		// Host and port only, without a scheme.
		app.mSdkInfo[0].setDomainName("127.0.0.1:" + server.getAddress().getPort());
		handler = MessageServiceHandler.getInstance(app);
		PackageInfo licensed = new PackageInfo();
		licensed.packageName = "com.example.licensed";
		// com.example.notinstalled is deliberately left uninstalled.
		shadowOf(app.getPackageManager()).installPackage(licensed);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void licensedPackagesMessagesArePulledAndNotified() throws Exception {
		handler.getConfig(1);
		List<PackageBean> packages = handler.getLicenseFromDB();
		List<MessageInfo> messages = handler.getMsg(packages, handler.getMaxId());
		// updateMaxId returns the messages it kept, and only those reach the notifier.
		handler.requestDownloadUrlNotify(handler.updateMaxId(messages));

		// only the installed one of the licensed packages is pulled for
		assertEquals(1, packages.size());
		assertEquals("com.example.licensed", packages.get(0).getPackageName());
		assertEquals(1, packages.get(0).getPullFlag());
		// The message query must name exactly this package in licenses, either followed by another
		// parameter or at the end.
		assertTrue(queries.get(1), queries.get(1).contains("licenses=com.example.licensed&")
				|| queries.get(1).endsWith("licenses=com.example.licensed"));
		assertEquals(7L, handler.getMaxId());
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Polls for up to 5 s, since the notification is not visible right after the call above.
		for (long end = System.currentTimeMillis() + 5000; notifications.size() == 0
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
		}
		// The notification is looked up under the message id, 7.
		Notification shown = notifications.getNotification(7);
		assertEquals("New game", shadowOf(shown).getContentTitle().toString());
		assertEquals("Try it", shadowOf(shown).getContentText().toString());

		// a tap on it opens the message's page in the store
		shown.contentIntent.send();
		// Runs the start that sending the PendingIntent queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.VIEW", opened.getAction());
		assertEquals("himarket://website?url=http://127.0.0.1/page", opened.getDataString());
		assertTrue(opened.getBooleanExtra("ISINSIDE", false));
	}

	@Test
	public void serviceShowsEachNewMessageOnceAndSkipsInstalledApps() throws Exception {
		// Two messages share id 20 and one, id 21, links to details of
		// com.zalmevik.hiphone.appstore, which the test expects to be skipped as installed. One
		// notification must remain under id 20 with the later title.
		answer = "{\"response\":{\"resultCode\":\"0\",\"msgs\":["
				+ message(20, "First", "himarket://website?url=http://127.0.0.1/a&app_url_name=a") + ","
				+ message(21, "Installed", "himarket://details?id=com.zalmevik.hiphone.appstore") + ","
				+ message(20, "Again", "himarket://website?url=http://127.0.0.1/b&app_url_name=b") + "]}}";
		// the first start only signs on; the signed-on handler starts the service again
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create()
				.startCommand(0, 1);
		try {
			Intent again = null;
			for (long end = System.currentTimeMillis() + 5000; again == null
					&& System.currentTimeMillis() < end; Thread.sleep(20)) {
				again = shadowOf(app).getNextStartedService();
				if (again != null && !MessageService.class.getName().equals(again.getComponent().getClassName())) {
					again = null;
				}
			}
			// Passes the restart intent to the same controller with start id 2.
			service.withIntent(again).startCommand(0, 2);
			ShadowNotificationManager notifications = shadowOf(
					(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			for (long end = System.currentTimeMillis() + 10000; notifications.size() == 0
					&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			}
			// Waits a further half second so that a late second notification would still fail the
			// size check.
			Thread.sleep(500);

			assertEquals(1, notifications.size());
			assertEquals("Again", shadowOf(notifications.getNotification(20)).getContentTitle().toString());
			// The max id reaches 21 even though that message is not shown.
			assertEquals(21L, handler.getMaxId());
		} finally {
			service.destroy();
		}
	}

	private static String message(long id, String title, String url) {
		return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"c\","
				+ "\"packageName\":\"com.zalmevik.hiphone.appstore\",\"startupType\":3,"
				+ "\"startupCommand\":\"android.intent.action.VIEW\",\"startupUrl\":\"" + url + "\"}";
	}

	@Test
	public void failedConfigIsAskedThreeTimesAndStoresNothing() throws Exception {
		config = "{\"response\":{\"resultCode\":\"1\",\"errorCode\":\"500\",\"errordesc\":\"busy\","
				+ "\"licenses\":[{\"license\":\"com.example.licensed\"}]}}";

		// Three config requests and no message request; getLicenseFromDB then returns null, so
		// nothing was stored.
		handler.getConfig(0);

		assertEquals("[config, config, config]", queries.toString());
		assertNull(handler.getLicenseFromDB());
	}

	@Test
	public void onlyMessagesNewerThanTheLastOneAreShown() {
		// Sets the baseline max id to 10.
		handler.updateMaxId(Arrays.asList(message(10)));

		// 9 is not above 10 and is dropped; 12 and 11 come back in that order, and the max becomes
		// 12.
		List<MessageInfo> kept = handler.updateMaxId(Arrays.asList(message(9), message(12), message(11)));

		assertEquals(2, kept.size());
		assertEquals(12L, kept.get(0).getId());
		assertEquals(11L, kept.get(1).getId());
		assertEquals(12L, handler.getMaxId());
	}

	private static MessageInfo message(long id) {
		MessageInfo info = new MessageInfo();
		info.setId(id);
		return info;
	}

	@Test
	public void errorReplyGivesNoMessages() throws Exception {
		// An error result, even though it carries msgs.
		answer = "{\"response\":{\"resultCode\":\"1\",\"errorCode\":\"500\",\"errordesc\":\"busy\","
				+ "\"msgs\":[{\"id\":8,\"title\":\"x\"}]}}";
		PackageBean bean = new PackageBean();
		bean.setPackageName("com.example.licensed");
		bean.setPullFlag(1);

		// Returns null after one request, with no retry.
		assertNull(handler.getMsg(Arrays.asList(bean), 0L));
		assertEquals(1, queries.size());
	}
}
