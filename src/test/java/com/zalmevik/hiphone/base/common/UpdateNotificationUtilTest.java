/*
 * Robolectric tests of the daily update alarm. One test finds the alarm the app scheduled and
 * sends its intent, with the app pointed at a local StoreServer over HTTPS, then polls the
 * notification manager for the update notification. The other test turns update notices off and
 * expects the alarm to be gone. Before the broadcast, the first test calls trust, pointTheAppAt,
 * installs an older package, sets the sign-on and network flags, calls middayHere and sets a past
 * notify date. setUp saves the default time zone and SSL factory that this changes, and tearDown
 * puts them back and stops the server if one was started.
 */
package com.zalmevik.hiphone.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.appstore.AppTestSupport;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.util.SettingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The store arms a daily alarm when it starts; when the alarm goes off it asks the store
 * server for updates of the installed apps and posts an "updates available" notification.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationUtilTest {

	/**
	 * The test Application, cast to the store class so its token and static flags can be set.
	 */
	private HiAppBaseStore app;
	private TimeZone timeZone;
	private SSLSocketFactory sslSocketFactory;
	private StoreServer server;

	@Before
	public void setUp() {
		// Idling first lets the work posted by the Application at startup, including arming the
		// alarm, run before anything is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		app = (HiAppBaseStore) RuntimeEnvironment.getApplication();
		timeZone = TimeZone.getDefault();
		sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(timeZone);
		HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void dailyAlarmBringsAnUpdateNotification() throws Exception {
		ShadowAlarmManager.ScheduledAlarm daily = dailyAlarm();
		assertNotNull("no daily alarm", daily);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, daily.getType());
		Intent fired = shadowOf(daily.operation).getSavedIntent();
		// The alarm's intent action is the package name followed by a fixed suffix.
		assertEquals(app.getPackageName() + "UpdateNotificationUtil", fired.getAction());

		// Started here, for this test only, and stopped in tearDown, because only this test needs
		// it.
		server = StoreServer.start();
		trust(server);
		pointTheAppAt(server);
		// an older build of an app the store has (versioncode 12 there)
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionCode = 5;
		notes.versionName = "0.5";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = "com.example.notes";
		// Points the package's source at the app's own package file, so the entry refers to a file
		// that exists.
		notes.applicationInfo.publicSourceDir = app.getPackageResourcePath();
		shadowOf(app.getPackageManager()).installPackage(notes);
		// signed on, on Wi-Fi, and the user agreed to network use
		app.setToken("token", 3600, false);
		HiAppBaseStore.WIFI_STATUS = true;
		com.zalmevik.cde.store.HiAppStore.isSafe = true;
		middayHere();
		// A notify date far in the past, so today's notice is not skipped as one already given.
		SettingUtils.setLastNotifyUpdateDateTime(app, "20000101000000");

		app.sendBroadcast(fired);
		shadowOf(Looper.getMainLooper()).idle();

		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification shown = null;
		// The update check ends off the main thread, so the loop idles the main looper every 50 ms
		// for up to 20 seconds until a matching notification appears.
		for (long end = System.currentTimeMillis() + 20000; shown == null
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Notification n : notifications.getAllNotifications()) {
				// A notification matches if its text names the package, or if its content intent
				// carries an ACTION extra.
				if (String.valueOf(shadowOf(n).getContentText()).contains("com.example.notes")
						|| n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("ACTION")) {
					shown = n;
				}
			}
		}
		assertNotNull("no update notification", shown);
		assertEquals("UPDATE", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("ACTION"));
		// After notifying, the app stores today's date in yyyyMMdd form as the last notify date.
		assertTrue(SettingUtils.getLastNotifyUpdateDate(app, "").equals(
				new SimpleDateFormat("yyyyMMdd").format(new Date())));
	}

	@Test
	public void turningUpdateNoticesOffCancelsTheDailyAlarm() {
		assertNotNull(dailyAlarm());

		SettingUtils.setNotifySoftUpdate(app, false);

		assertNull(dailyAlarm());
	}

	private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. The first alarm with that interval is
			// taken as the daily one.
			if (alarm.getIntervalMs() == 24 * 60 * 60 * 1000L) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * https calls trust the stand-in's certificate (the JVM's trust store settings count only
	 * before the first https call of the process).
	 */
	private static void trust(StoreServer server) throws Exception {
		// Builds a TLS context whose trust managers come only from the server's PKCS12 trust store
		// and makes it the default for HttpsURLConnection; tearDown restores the previous factory.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(server.getTrustStore());
		try {
			trusted.load(in, server.getTrustStorePassword().toCharArray());
		} finally {
			in.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	/**
	 * The store domains are read once per process (a static map) when the Application starts;
	 * the setting that points them at the stand-in server is read then.
	 */
	private void pointTheAppAt(StoreServer server) throws Exception {
		server.pointAppHere();
		// Empties the static domain map and then calls the private initDomainName on the
		// Application through reflection, so the domains are read again now that the server
		// setting is in place.
		AppTestSupport.setStatic(com.zalmevik.cde.store.HiAppStore.class, "sDomainMap", new HashMap<String, String>());
		Method init = com.zalmevik.cde.store.HiAppStore.class.getDeclaredMethod("initDomainName");
		init.setAccessible(true);
		init.invoke(app);
	}

	/** The notice is only given between 07:xx and 21:59 local time. */
	private static void middayHere() {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Builds a time zone whose offset is (720 − UTC minutes) minutes, so local time is 12:00.
		// For example, at UTC 09:30 the minutes are 570 and the offset is +150 minutes; at UTC
		// 20:00 the minutes are 1200 and the offset is −480 minutes.
		int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
		TimeZone.setDefault(new SimpleTimeZone((12 * 60 - minutes) * 60 * 1000, "midday"));
	}
}
