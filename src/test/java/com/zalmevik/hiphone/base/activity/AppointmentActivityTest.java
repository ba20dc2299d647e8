/*
 * Robolectric tests for booking an upcoming app. Each booking test opens the "预约" label list,
 * clicks the row button for com.example.game.space, and then inspects the DownloadTask that
 * results. It also checks the AlarmManager alarm aimed at AppointmentReceiver and the list in
 * AppointmentActivity. The click must come first, because the task, its extra info and the alarm
 * exist only after the booking. A StoreServer started once for the class supplies the lists, the
 * release dates and the bookings page data. setUp restores consent, rebuilds the singletons,
 * clears the mobile flag and sets Wi-Fi. runFor waits a fixed span, and runUntil polls a condition
 * up to a limit in milliseconds.
 */
package com.zalmevik.hiphone.base.activity;

import static com.zalmevik.hiphone.appstore.AppTestSupport.appRowOf;
import static com.zalmevik.hiphone.appstore.AppTestSupport.consented;
import static com.zalmevik.hiphone.appstore.AppTestSupport.downloadTaskOf;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.listButtonText;
import static com.zalmevik.hiphone.appstore.AppTestSupport.openLabelList;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runUntil;
import static com.zalmevik.hiphone.appstore.AppTestSupport.setWifiNetwork;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.bean.DownloadExtraInfo;
import com.zalmevik.hiphone.base.broadcast.AppointmentReceiver;
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hitv.download.bean.DownloadTask;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Book an upcoming app from a store list (the appointment states of AppItemHolder,
 * the alarm to AppointmentReceiver) and see it under "My bookings" (AppointmentActivity).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppointmentActivityTest {

	/**
	 * Shared by every test in the class. It is started before the first test and stopped after the
	 * last.
	 */
	private static StoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStoreServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * A user who accepted the network notice and granted the permissions on an earlier start; the
	 * engine, notification and service singletons that an earlier test's Application left behind
	 * are made again for this one.
	 */
	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		consented(app);
		freshSingletons(app);
		// Cleared together with the Wi-Fi network below, so no test inherits a mobile-network
		// state.
		HiAppBaseStore.MOBILE_STATUS = false;
		setWifiNetwork();
	}

	@Test
	public void bookingFromAListKeepsTheAppForLaterAndListsItUnderMyBookings() throws Exception {
		FragmentActivity list = openLabelList("预约");
		View row = appRowOf(list, SPACE);
		// startsWith is used because the button may show more than the order-download text before
		// booking.
		assertTrue(listButtonText(row), listButtonText(row).startsWith(list.getString(R.string.order_download)));

		row.findViewById(R.id.app_list_button).performClick();
		// Two seconds let the booking request and its task bookkeeping run before the task is
		// read.
		runFor(2000);

		DownloadTask task = downloadTaskOf(SPACE);
		assertNotNull("no booking", task);
		// A booked task is an appointment task, its begin time lies in the future, and nothing has
		// been downloaded yet. The row button then shows the booked text.
		assertTrue(task.isAppointmentTask());
		assertTrue(task.getAppointmentBeginTime() > System.currentTimeMillis());
		assertEquals("downloaded before its release", 0, task.getDownloadSize());
		assertEquals(list.getString(R.string.app_detail_download_appointmented), listButtonText(row));

		final Activity bookings = openBookings();
		// The bookings page fills its list from the server, so the test waits up to 20 seconds for
		// the name before checking that it is the only one.
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownNames(bookings).contains("星际探险");
			}
		}, 20000);
		assertEquals(Arrays.asList("星际探险"), shownNames(bookings));
	}

	@Test
	public void theBookingArmsAnAlarmForTheDataReleaseDateThatAnnouncesTheRelease() throws Exception {
		FragmentActivity list = openLabelList("预约");
		appRowOf(list, SPACE).findViewById(R.id.app_list_button).performClick();
		runFor(2000);
		DownloadTask task = downloadTaskOf(SPACE);
		assertNotNull("no booking", task);
		final long booked = task.getAppointmentBeginTime();
		// The begin time is the server's release date, 2050-06-01T02:00:00Z in epoch milliseconds.
		// The receiver's alarm is set for that same moment.
		assertEquals(Instant.parse("2050-06-01T02:00:00Z").toEpochMilli(), booked);

		ShadowAlarmManager.ScheduledAlarm alarm = appointmentAlarm();
		assertEquals(booked, alarm.getTriggerAtMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("appointment_sending", new DownloadExtraInfo(task.getExtraInfo()).getSendingAppointment());

		// Delivering the alarm's saved intent by hand runs the receiver as the alarm would. The
		// extra info must change from appointment_sending to appointment_sended, and the begin
		// time must stay the same.
		new AppointmentReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "appointment_sended".equals(new DownloadExtraInfo(downloadTaskOf(SPACE).getExtraInfo()).getSendingAppointment());
			}
		}, 20000);
		assertEquals(booked, downloadTaskOf(SPACE).getAppointmentBeginTime());
	}

	/** Booked for an earlier date that the server has since moved: the alarm announces nothing and waits again. */
	@Test
	public void aPostponedReleaseWaitsForItsNewDate() throws Exception {
		FragmentActivity list = openLabelList("预约");
		appRowOf(list, SPACE).findViewById(R.id.app_list_button).performClick();
		runFor(2000);
		final long released = downloadTaskOf(SPACE).getAppointmentBeginTime();
		// The booking is moved 24 × 3600 × 1000 = 86,400,000 ms before the real release.
		// updateSendAppointmentTasks then applies the edit to the stored appointment tasks before
		// the alarm fires.
		downloadTaskOf(SPACE).setAppointmentBeginTime(released - 24 * 3600 * 1000L);
		DownloadProcessUtil.updateSendAppointmentTasks(RuntimeEnvironment.getApplication());

		new AppointmentReceiver().onReceive(RuntimeEnvironment.getApplication(),
				shadowOf(appointmentAlarm().operation).getSavedIntent());
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The receiver must restore the server's date. Afterwards the alarm points at that
				// date and no notification has been posted.
				return downloadTaskOf(SPACE).getAppointmentBeginTime() == released;
			}
		}, 20000);
		assertEquals("the alarm is not armed again for the new date", released, appointmentAlarm().getTriggerAtMs());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void withoutBookingsThePageSaysSo() throws Exception {
		Activity bookings = openBookings();
		// With nothing booked, after 300 ms the no-data view shows and the load-failed view stays
		// hidden.
		runFor(300);
		assertEquals(View.VISIBLE, bookings.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(View.GONE, bookings.findViewById(R.id.app_appointment_load_failed).getVisibility());
	}

	/** A booking kept on the phone for an app the server no longer offers for booking. */
	@Test
	public void aBookingTheServerNoLongerListsLeavesThePageSayingThereAreNone() throws Exception {
		FragmentActivity list = openLabelList("预约");
		appRowOf(list, SPACE).findViewById(R.id.app_list_button).performClick();
		runFor(2000);
		assertNotNull("no booking", downloadTaskOf(SPACE));
		// Renaming the package leaves a booking that the server's booking data does not contain.
		downloadTaskOf(SPACE).setAppPackName("com.example.game.withdrawn");

		final Activity bookings = openBookings();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for the progress bar to leave VISIBLE marks the end of loading. An
				// unmatched booking then counts as none, not as a load failure.
				return bookings.findViewById(R.id.app_appointment_loading_progressbar).getVisibility() != View.VISIBLE;
			}
		}, 20000);
		assertEquals(View.VISIBLE, bookings.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(View.GONE, bookings.findViewById(R.id.app_appointment_load_failed).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	private static final String SPACE = "com.example.game.space";

	/** As the personal page's "My bookings" entry opens it. */
	private static Activity openBookings() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class);
		return Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
	}

	/**
	 * Scans every scheduled alarm and skips any without a PendingIntent or a component. It keeps
	 * the last one whose intent targets AppointmentReceiver and fails if there is none.
	 */
	private static ShadowAlarmManager.ScheduledAlarm appointmentAlarm() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = scheduled.operation == null ? null : shadowOf(scheduled.operation).getSavedIntent();
			if (intent != null && intent.getComponent() != null
					&& AppointmentReceiver.class.getName().equals(intent.getComponent().getClassName())) {
				alarm = scheduled;
			}
		}
		assertNotNull("no alarm for the booking", alarm);
		return alarm;
	}

	/**
	 * Reads only the rows the ListView currently has as child views, not the adapter's whole data.
	 * Rows without an app_list_title view are skipped.
	 */
	private static List<String> shownNames(Activity activity) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) activity.findViewById(R.id.refresh_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.app_list_title);
			if (title != null) {
				names.add(title.getText().toString());
			}
		}
		return names;
	}
}
