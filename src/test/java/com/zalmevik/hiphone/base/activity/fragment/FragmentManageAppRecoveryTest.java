package com.zalmevik.hiphone.base.activity.fragment;

import static com.zalmevik.hiphone.appstore.AppTestSupport.consented;
import static com.zalmevik.hiphone.appstore.AppTestSupport.freshSingletons;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.startStoreServer;
import static com.zalmevik.hiphone.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.util.UtilTools;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The recovery page (ManageActivity with KEY_TYPE 2) lists the preinstalled APKs of
 * /system/preload whose app is gone; this machine has none, so only the empty page can be run.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FragmentManageAppRecoveryTest {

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
		HiAppBaseStore.MOBILE_STATUS = false;
	}

	@Test
	public void withoutPreloadedApksThePageSaysThereIsNothingToRecover() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageActivity.class);
		intent.putExtra("KEY_TYPE", ManageActivity.POSITION_INDEX_RECOVERY);
		final FragmentActivity manage = Robolectric.buildActivity(ManageActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return manage.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE;
			}
		}, 10000);
		assertEquals(View.VISIBLE, manage.findViewById(R.id.fragment_manage_recovery_no_app_prompt).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.fragment_manage_recovery_list).getVisibility());
	}

	/** "Restore" without the silent-install permission hands the preinstalled APK to the system installer. */
	@Test
	public void restoringAPreloadedApkOpensTheInstallerWithItsContentUri() throws Exception {
		runFor(200);
		UtilTools.installApkBySysUI(new File("/system/product/preload/Notes/Notes.apk"), "com.example.notes");
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("content", installer.getData().getScheme());
	}
}
