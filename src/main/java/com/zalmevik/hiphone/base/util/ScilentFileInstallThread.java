/*
 * Installs an APK file on a worker thread and reports the result to an InstallListener. run checks
 * the file, then installApkBySysVersion picks a path: on API 28 and above it streams the file into
 * a PackageInstaller session and commits it; below that it calls the hidden
 * PackageManager.installPackage through reflection. Each path ends by writing installStatus,
 * either directly on failure or later from a callback. run polls that field every 100 ms until it
 * leaves INSTALL_UNFINISHED, then calls onInstalled or onInstallFailed.
 */
package com.zalmevik.hiphone.base.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hitv.logging.HiLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class ScilentFileInstallThread extends Thread {
	private static final String TAG = "ScilentFileInstallThread";
	private final Context context = HiAppBaseStore.context;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mPackageName;
	private File mDownloadFile;
	/**
	 * Volatile because it is written from the main looper, a binder thread or this thread, and
	 * read by the polling loop in run. It holds one of the constants below or a raw returnCode
	 * from the legacy observer.
	 */
	private volatile int installStatus = INSTALL_UNFINISHED;
	/**
	 * Stays -1 until createSession returns; onFinished compares against it because the callback
	 * hears about every session of the installer.
	 */
	private volatile int mSessionId = -1;
	private InstallListener mInInstallListener = null;
	/**
	 * Set when the reflective install cannot be looked up or invoked.
	 */
	private static final int INSTALL_FAILED_NO_PERMISSION = 99999;
	private static final int INSTALL_REPLACE_EXISTING = 2;
	private static final int INSTALL_SUCCEEDED = 1;
	private static final int INSTALL_UNFINISHED = 2;
	private static final int INSTALL_FAILED_P = 3;

	private void setInstallStatus(int status) {
		installStatus = status;
	}

	public ScilentFileInstallThread(String packageName, File file, InstallListener inInstallListener) {
		this.mPackageName = packageName;
		this.mDownloadFile = file;
		this.mInInstallListener = inInstallListener;
	}

	@Override
	public void run() {
		// A missing or zero-length file fails at once with no install attempt, and the listener
		// receives status 2 (INSTALL_UNFINISHED).
		if(mDownloadFile == null || !mDownloadFile.exists() || mDownloadFile.length() <= 0){
			installStatus = INSTALL_UNFINISHED;
			print("delete downloadTask after install fail because downloadFile Not Exist Or inValid!");
			if (mInInstallListener != null) {
				mInInstallListener.onInstallFailed(mPackageName, installStatus);
			}
			return;
		}
		mDownloadFile.getAbsolutePath();
		// The boolean result is ignored; the outcome reaches run only through installStatus.
		installApkBySysVersion(mPackageName, mDownloadFile);
		// wait until an install callback reports a final status
		while (installStatus == INSTALL_UNFINISHED) {
			try {
				// An interrupt is caught and the loop keeps going, so the thread ends only once
				// some status other than 2 is stored.
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Any value other than 1, including 99999, 3 or a legacy returnCode, is reported as a
		// failure.
		if (installStatus == INSTALL_SUCCEEDED) {
			if (mInInstallListener != null) {
				mInInstallListener.onInstalled(mPackageName);
			}
		} else {
			if (mInInstallListener != null) {
				mInInstallListener.onInstallFailed(mPackageName, installStatus);
			}
		}
	}

	/**
	 * Resets the status first so the wait in run lasts until the observer or a catch block stores
	 * a result. A true return means installPackage was invoked, not that the install finished.
	 */
	private boolean appSilenceInstall(String packageName, String loadPath) {
		synchronized (this) {
			setInstallStatus(INSTALL_UNFINISHED);
			HiLog.i(TAG, "installStatus Set to INSTALL_UNFINISHED:" + installStatus);
		}
		boolean isSuccess = true;
		File fLoadPath = new File(loadPath);
		Uri uri = Uri.fromFile(fLoadPath);
		HiAppBaseStore.context.getPackageManager();
		PackageInstallObserver observer = new PackageInstallObserver();
		Method method = null;
		try {
			// hidden PackageManager.installPackage is called through reflection
			Class<?> cl = Class.forName("android.content.pm.IPackageInstallObserver");
			method = HiAppBaseStore.mApp.getPackageManager().getClass()
					.getDeclaredMethod("installPackage", new Class[] { Uri.class, cl, int.class, String.class });
			method.setAccessible(true);
			// The int 2 is passed as the install flags argument, the same value as
			// INSTALL_REPLACE_EXISTING.
			method.invoke(HiAppBaseStore.mApp.getPackageManager(), uri, observer, 2, HiAppBaseStore.context.getPackageName());
		} catch (Exception ex) {
			isSuccess = false;
			setInstallStatus(INSTALL_FAILED_NO_PERMISSION);
			ex.printStackTrace();
			HiAppBaseStore.PERMISSION = -1;
		}catch (NoSuchMethodError e) {
			isSuccess = false;
			setInstallStatus(INSTALL_FAILED_NO_PERMISSION);
			e.printStackTrace();
			HiAppBaseStore.PERMISSION = -1;
		}
		return isSuccess;
	}

	class PackageInstallObserver extends IPackageInstallObserver.Stub {
		@Override
		public void packageInstalled(String packageName, int returnCode) {
			HiLog.i(TAG, "installedFlag is ..........." + returnCode);
			synchronized (this) {
				// The returnCode is stored as is; run treats 1 as success and any other final
				// value as failure.
				setInstallStatus(returnCode);
				HiLog.i(TAG, "installStatus Set to INSTALL_SUCCEEDED:" + installStatus);
			}
		}
	}

	private static void print(String str) {
		HiLog.i(TAG, str, 1);
	}

	/**
	 * Ignores null and logs and swallows close failures, so the finally cleanup never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on this worker thread, once per run, never on the main thread.
	 */
	public interface InstallListener {
		public void onInstalled(String packageName);

		public void onInstallFailed(String packageName, int installStatus);
	}

	private boolean installApkBySysVersion(String packageName, File apkFile) {
		String apkPath = apkFile.getAbsolutePath();
		boolean ssucceed = false;
		if (Build.VERSION.SDK_INT >= 28) {
			// install apk
			final PackageInstaller pInstaller = HiAppBaseStore.context.getPackageManager().getPackageInstaller();
			PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			// registerSessionCallback without a Handler binds to the calling thread's Looper, and
			// this worker thread has none. The main looper's handler delivers its calls.
			if (Build.VERSION.SDK_INT >= 21) {
				pInstaller.registerSessionCallback(new PackageInstaller.SessionCallback() {
					@Override
					public void onCreated(int sessionId) {
						HiLog.d("onCreated sessionId" + sessionId);
					}

					@Override
					public void onBadgingChanged(int sessionId) {
						HiLog.d("onBadgingChanged sessionId" + sessionId);
					}

					@Override
					public void onActiveChanged(int sessionId, boolean active) {
						HiLog.d("onActiveChanged sessionId" + sessionId);
					}

					@Override
					public void onProgressChanged(int sessionId, float progress) {
						HiLog.d("onProgressChanged sessionId" + sessionId);
					}

					@Override
					public void onFinished(int sessionId, boolean success) {
						HiLog.d("onFinished sessionId" + sessionId);
						// Events for other sessions are ignored.
						if (sessionId != mSessionId) {
							return;
						}
						// Unregistering after the matching session finishes keeps the callback
						// from outliving this install.
						pInstaller.unregisterSessionCallback(this);
						if (success) {
							setInstallStatus(INSTALL_SUCCEEDED);
						} else {
							setInstallStatus(INSTALL_FAILED_P);
						}
					}
				}, mHandler);
			}
			PackageInstaller.Session session = null;
			OutputStream os = null;
			InputStream is = null;
			try {
				int sessionId = pInstaller.createSession(params);
				// Stored before commit so onFinished can match the session once it is committed.
				mSessionId = sessionId;
				session = pInstaller.openSession(sessionId);

				// Offset 0 and length -1 write the whole stream without declaring its size up
				// front.
				os = session.openWrite(apkFile.getName(), 0, -1);
				is = new FileInputStream(apkFile);
				byte[] buffer = new byte[4096];
				int n;
				// Copies in 4096-byte chunks; a 10,000-byte file is written as 4096, 4096 and 1808
				// bytes.
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// commit needs an IntentSender; the result itself arrives through the session
				// callback.
				PendingIntent pi = PendingIntent.getActivity(HiAppBaseStore.context, 0, intent, 0);
				session.commit(pi.getIntentSender());
				ssucceed = true;
			} catch (IOException e) {
				e.printStackTrace();
				setInstallStatus(INSTALL_FAILED_P);
				if (session != null) {
					session.abandon();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				setInstallStatus(INSTALL_FAILED_P);
				if (session != null) {
					session.abandon();
				}
			} finally {
				// Repeats the closes from the try block so the streams and session are also closed
				// when the copy throws; closing twice is absorbed by closeQuietly.
				closeQuietly(is);
				closeQuietly(os);
				closeQuietly(session);
			}
			return true;
		} else {
			ssucceed = appSilenceInstall(packageName, apkPath);
		}
		return ssucceed;
	}
}
