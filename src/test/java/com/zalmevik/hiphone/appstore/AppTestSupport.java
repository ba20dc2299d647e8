package com.zalmevik.hiphone.appstore;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ju.sdk.cmpm.server.AdServer;
import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.dao.AppStoreDaoHandler;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.cde.store.service.DownloadEnvironmentService;
import com.zalmevik.cde.store.service.HitvServiceCommService;
import com.zalmevik.hiphone.appstore.activity.StartPageActivity;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.CategoryDetailActivity;
import com.zalmevik.hiphone.base.activity.GiftListActivity;
import com.zalmevik.hiphone.base.activity.ManageActivity;
import com.zalmevik.hiphone.base.adapter.AppItemHolder;
import com.zalmevik.hiphone.base.adapter.AppListItemAdapter;
import com.zalmevik.hiphone.base.common.LoginUtils;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.login.LoginRegisterDialog;
import com.zalmevik.hitv.util.HiCommonService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the job tests share: the stand-in store server the app is pointed at, a user who accepted the
 * network notice and the permissions on an earlier start, the process-wide singletons that an earlier
 * test's Application left behind made again, and waiting for the app's threads while the main looper
 * runs in step with the clock.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the stand-in store server, makes the JVM trust it and points the app's domains at it, and the ad SDK at the ad stand-in. */
	public static StoreServer startStoreServer() throws Exception {
		StoreServer server = StoreServer.start();
		server.useAsTrustStore();
		server.pointAppHere();
		System.setProperty(AdServer.PROPERTY, new AdServer().start());
		setStatic(HiAppStore.class, "sDomainMap", new HashMap<String, String>());
		return server;
	}

	/** A user who accepted the network notice and granted every permission that the app asks for. */
	public static void consented(Application app) throws Exception {
		SettingUtils.setNeedShowNetNotice(app, false);
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		HiAppStore.isSafe = true;
	}

	/** Makes the service, download engine and notification singletons again for this test's Application. */
	public static void freshSingletons(Application app) throws Exception {
		setStatic(AppStoreServiceHandler.class, "instance", null);
		setStatic(AppStoreDaoHandler.class, "instance", null);
		setStatic(HiCommonService.class, "sInstance", null);
		HiCommonService.getInstance(app, new HitvServiceCommService(1), new DownloadEnvironmentService());
		setStatic(UtilTools.class, "isInit", false);
		setStatic(UtilTools.class, "appDownloadPath", "");
		UtilTools.initDownloadTask(app);
		setStatic(DownloadNotificationManager.class, "sInstance", null);
		DownloadNotificationManager.getInstance(app).init();
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
		setStatic(FileProvider.class, "sCache", new HashMap<String, Object>());
	}

	public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper in step with the clock until the condition holds; fails after 20 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(done, 20000);
	}

	public static void waitFor(Callable<Boolean> done, long timeoutMillis) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + timeoutMillis;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Runs the main looper in step with the clock for this long. */
	public static void runFor(long millis) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + millis;
		shadowOf(Looper.getMainLooper()).idle();
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Runs the main looper, its clock following real time, until done or the timeout; does not fail. */
	public static void runUntil(Callable<Boolean> done, long timeoutMillis) throws Exception {
		long last = System.currentTimeMillis();
		long end = last + timeoutMillis;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	private static volatile Throwable crash;

	/** A thread of the app that fails from now on leaves its error for waitForNoCrash instead of ending the process. */
	public static void catchCrashes() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				crash = e;
			}
		});
	}

	/** As waitFor, but fails at once when a thread of the app failed since catchCrashes(). */
	public static void waitForNoCrash(Callable<Boolean> done) throws Exception {
		waitForNoCrash(done, 20000);
	}

	public static void waitForNoCrash(final Callable<Boolean> done, long timeoutMillis) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (done.call()) {
					return true;
				}
				if (crash != null) {
					throw new AssertionError("a thread of the app failed", crash);
				}
				return false;
			}
		}, timeoutMillis);
	}

	/** The shown text view with this text under a view, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String t = ((TextView) view).getText().toString().trim();
			if (t.length() > 0) {
				out.add(t);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The first row of a store list (R.id.refresh_listview) that has an app button, or null. */
	public static View firstAppRow(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.refresh_listview);
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.app_list_button) != null) {
				return child;
			}
		}
		return null;
	}

	/** The shown row of a store list for this package; fails when it is not listed. */
	public static View appRowOf(Activity activity, String pkg) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.refresh_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.app_list_button) != null && pkg.equals(appPackageOfRow(child))) {
				return child;
			}
		}
		throw new AssertionError(pkg + " not listed");
	}

	/** The package of the app an AppItemHolder row shows. */
	public static String appPackageOfRow(View row) throws Exception {
		Field info = AppItemHolder.class.getDeclaredField("mMobileInfo");
		info.setAccessible(true);
		return ((MobileAppInfo) info.get(row.getTag())).getPackageName();
	}

	/** The text an InverseColorProgressBar button draws. */
	public static String progressBarText(View progressBar) throws Exception {
		Field text = InverseColorProgressBar.class.getDeclaredField("mText");
		text.setAccessible(true);
		return (String) text.get(progressBar);
	}

	/** The text of a store list row's app button. */
	public static String listButtonText(View row) throws Exception {
		return progressBarText(row.findViewById(R.id.app_list_button));
	}

	/** A label list, opened the way the detail page's label chips open it, once it shows an app row. */
	public static FragmentActivity openLabelList(String label) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CategoryDetailActivity.newIntent(from, CategoryDetailActivity.CATEGORY_LIST_TYPE_LABEL, label);
		Intent intent = shadowOf(from).getNextStartedActivity();
		final FragmentActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return firstAppRow(activity) != null;
			}
		}, 20000);
		assertNotNull("the list never filled", firstAppRow(activity));
		return activity;
	}

	/** ManageActivity on this KEY_TYPE page, as the personal page's entries open it. */
	public static FragmentActivity openManagePage(int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageActivity.class);
		intent.putExtra("KEY_TYPE", type);
		FragmentActivity activity = Robolectric.buildActivity(ManageActivity.class, intent).setup().get();
		runFor(200);
		return activity;
	}

	/** A connected Wi-Fi network as the active one (no connectivity broadcast). */
	public static void setWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The download engine's task for this package, or null. */
	public static DownloadTask downloadTaskOf(String pkg) {
		for (DownloadTask task : HiCommonService.getInstance().getDownloadContext().getAllTasks()) {
			if (pkg.equals(task.getAppPackName())) {
				return task;
			}
		}
		return null;
	}

	/** Waits up to 30 s for the task to finish, then lets the app's finish thread open the installer. */
	public static void waitDownloadFinished(final DownloadTask task) throws Exception {
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return task.getState() instanceof Finished;
			}
		}, 30000);
		assertTrue(task.getAppName() + " " + task.getState(), task.getState() instanceof Finished);
		runFor(1000);
	}

	/** The apps the store server lists under this label (at least two). */
	public static List<MobileAppInfo> storeAppsWithLabel(String label) throws Exception {
		final Object[] got = new Object[1];
		AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileAppListByLabel(label, 0, 15,
				new DataRetrieveListener() {
					@Override
					public void dataRetrieved(int type, Object o) {
						got[0] = o;
					}
				});
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return got[0] != null;
			}
		}, 20000);
		MobileAppListReply reply = (MobileAppListReply) got[0];
		assertNotNull("no answer from the store", reply);
		assertNull(reply.getErrorData());
		assertTrue(reply.getMobileAppInfos().size() >= 2);
		return reply.getMobileAppInfos();
	}

	/** The dialog fragment the activity shows, or null. */
	public static DialogFragment shownDialogFragment(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				return (DialogFragment) fragment;
			}
		}
		return null;
	}

	/** The text of the text view with this id under a view. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the app's latest toast; fails when there was none. */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast", toast);
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The system installs the package and announces it; waits until the app lists it as installed. */
	public static void installAndAnnounce(final String packageName, long versionCode) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.setLongVersionCode(versionCode);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HiAppBaseStore.getApplication().getLocalInstalledApps().containsKey(packageName);
			}
		});
	}

	/** Opens the login screen as the app does, signs in there and waits until the app counts the user as logged in. */
	public static void logIn(String name) throws Exception {
		LoginUtils.getInstance().startLogin();
		signIn(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), name);
	}

	/** Signs in on the login screen the app opened, and waits until the app counts the user as logged in. */
	public static void signIn(Intent loginIntent, String name) throws Exception {
		Activity login = Robolectric.buildActivity(LoginRegisterDialog.class, loginIntent).setup().get();
		ViewGroup content = login.findViewById(android.R.id.content);
		LinearLayout fields = (LinearLayout) content.getChildAt(0);
		((EditText) fields.getChildAt(0)).setText(name);
		((Button) fields.getChildAt(2)).performClick();
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return HiAppBaseStore.mApp.getLoginStatus() == 0;
			}
		});
	}

	/** The gift list of one app as the welfare area opens it, once it shows that many gifts. */
	public static GiftListActivity openGiftList(long appId, String packageName, String appName, long versionCode,
			final int giftCount) throws Exception {
		MobileAppInfo app = new MobileAppInfo();
		app.setId(appId);
		app.setPackageName(packageName);
		app.setName(appName);
		app.setVersionCode(versionCode);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftListActivity.class);
		intent.putExtra("key_mobile_app_info", app);
		GiftListActivity list = Robolectric.buildActivity(GiftListActivity.class, intent).setup().get();
		final ViewGroup rows = list.findViewById(R.id.gift_detail_content_layout);
		waitForNoCrash(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getChildCount() == giftCount;
			}
		});
		return list;
	}

	/** Grants the activity's pending permission request the way the system answers it. */
	public static void grantRequestedPermissions(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		Intent ask = shadowOf(activity).getNextStartedActivity();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		Intent data = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what the app's threads post to the main looper, without moving its clock, until done or 20 s; does not fail. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * From the launcher through the start page: the user accepts the network notice, grants the
	 * permissions and skips the start picture; returns the intent the start page then starts.
	 */
	public static Intent passStartPage() throws Exception {
		newDevice();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, launcher).setup().get();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shownDialogFragment(start) != null;
			}
		});
		shownDialogFragment(start).getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		grantRequestedPermissions(start);
		final Button skip = (Button) start.findViewById(R.id.bt_time_count_down);
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return skip.getVisibility() == View.VISIBLE;
			}
		});
		skip.performClick();
		return shadowOf(start).getNextStartedActivity();
	}

	/**
	 * A new install: the account stand-in's next sign-on hands out a new device token, to which the
	 * store server has served no start page yet.
	 */
	public static void newDevice() throws Exception {
		setStatic(AccountApplication.class, "sDeviceReply", null);
	}

	/** The names of the apps in an app list (a refresh list view of AppListItemAdapter). */
	public static List<String> listedAppNames(View list) {
		AppListItemAdapter adapter = (AppListItemAdapter) ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (MobileAppInfo info : adapter.getAppInfoList()) {
			names.add(info.getName());
		}
		return names;
	}

	/** A row of a recycler view bound the way the list binds it. */
	@SuppressWarnings("unchecked")
	public static View boundRow(RecyclerView list, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		shadowOf(Looper.getMainLooper()).idle();
		return holder.itemView;
	}
}
