package com.zalmevik.hiphone.appstore;

import static com.zalmevik.hiphone.appstore.AppTestSupport.runFor;
import static com.zalmevik.hiphone.appstore.AppTestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.appstore.server.StoreServer;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in store server and runs the app from its launcher as a user who accepts the
 * network notice and the permissions, then prints what the main page shows:
 * {@code mvn -q test -Dtest=StartApp}. The stand-in runs in this JVM, whose own TLS serves its https
 * side, so Conscrypt stays out of the security providers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

	private static StoreServer server;

	/**
	 * Runs before the Application is made, so its domains point at the stand-in. One stand-in
	 * serves the whole JVM: the app's singletons and the JVM's default TLS context keep the
	 * address and the certificate they first saw.
	 */
	@BeforeClass
	public static synchronized void startServer() throws Exception {
		if (server == null) {
			server = AppTestSupport.startStoreServer();
			final StoreServer started = server;
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					started.stop();
				}
			});
		}
	}

	@Test
	public void start() throws Exception {
		Activity top = launch();
		System.out.println("top activity: " + top.getClass().getName());
		for (String text : visibleTexts(top.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}

	/** From the launcher intent to the main page; returns the main page once its tabs are on screen. */
	static MainPageActivity launch() throws Exception {
		runFor(500);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> startClass =
				(Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		final FragmentActivity start = (FragmentActivity) Robolectric.buildActivity(startClass, launcher).setup().get();

		final ShadowActivity startShadow = shadowOf(start);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return netNotice(start) != null || startShadow.getLastRequestedPermission() != null
						|| startShadow.peekNextStartedActivity() != null;
			}
		}, 20000);
		DialogFragment notice = netNotice(start);
		if (notice != null) {
			System.out.println(start.getClass().getSimpleName() + ": network notice shown, accepted");
			notice.getDialog().findViewById(R.id.tv_dlg_confirm).performClick();
			runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return startShadow.getLastRequestedPermission() != null
							|| startShadow.peekNextStartedActivity() != null;
				}
			}, 5000);
		}
		ShadowActivity.PermissionsRequest request = startShadow.getLastRequestedPermission();
		if (request != null) {
			System.out.println(start.getClass().getSimpleName() + ": permissions asked "
					+ Arrays.toString(request.requestedPermissions) + ", granted");
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}

		Intent next = null;
		long end = System.currentTimeMillis() + 30000;
		while (next == null && System.currentTimeMillis() < end) {
			runUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return startShadow.peekNextStartedActivity() != null;
				}
			}, 30000);
			Intent started = startShadow.getNextStartedActivity();
			if (started != null) {
				System.out.println(start.getClass().getSimpleName() + " started " + started);
				if (started.getComponent() != null
						&& MainPageActivity.class.getName().equals(started.getComponent().getClassName())) {
					next = started;
				}
			}
		}
		if (next == null) {
			throw new AssertionError("the start page never opened the main page");
		}

		final MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, next).setup().get();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_buttom);
		runUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs.getChildCount() > 0;
			}
		}, 30000);
		runFor(3000);
		return main;
	}

	private static DialogFragment netNotice(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment) {
				Dialog dialog = ((DialogFragment) fragment).getDialog();
				if (dialog != null && dialog.isShowing()) {
					return (DialogFragment) fragment;
				}
			}
		}
		return null;
	}

	/** The texts (or, where empty, the hints) of the text views on screen under a view, in layout order. */
	static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			TextView textView = (TextView) view;
			CharSequence text = textView.length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
