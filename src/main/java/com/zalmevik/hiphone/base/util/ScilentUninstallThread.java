/*
 * Uninstalls one package when run, with no user prompt if the runtime allows it. It calls
 * PackageManager's hidden deletePackage method through reflection and passes an observer that
 * reports the outcome to the optional listener and the log. If that reflective call throws, it
 * opens the system uninstall screen for the package instead. In that case the listener is never
 * called.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hitv.logging.HiLog;

import java.lang.reflect.Method;

public class ScilentUninstallThread implements Runnable {

    private static final String TAG = "ScilentUninstallThread";
    private String packageName;
    private String deletePackage = "deletePackage";
    /**
     * One observer per runnable. It is handed to the hidden call, and its packageDeleted callback
     * is how the result comes back.
     */
    private PackageDeleteObserver packageDeleteObserver;
    private UnInstallListener mUninstallListener;

    public ScilentUninstallThread(String packageName, UnInstallListener uninstallListener) {
        this.packageName = packageName;
        packageDeleteObserver = new PackageDeleteObserver();
        mUninstallListener = uninstallListener;
    }

    @Override
    public void run() {
        deletePackage(packageName);
    }

    /**
     * 删除应用：先通过反射静默卸载，失败时打开系统卸载界面
     *
     * @param packageName 要卸载的包名
     */
    private void deletePackage(String packageName) {
        // A true value here only means the reflective call returned without throwing. Whether the
        // package was actually removed is reported later through packageDeleteObserver.
        boolean isUninstall = false;
        try {
            Class<?> packageDeleteObserverClass = Class
                    .forName("android.content.pm.IPackageDeleteObserver");
            // The lookup is made on the runtime class of the PackageManager with the signature
            // (String, IPackageDeleteObserver, int). getDeclaredMethod searches only that class
            // itself, not its superclasses, so a method declared higher up raises
            // NoSuchMethodException and takes the fallback path.
            Method deletePackageMethod = HiAppBaseStore.mApp.getPackageManager().getClass().
                    getDeclaredMethod(deletePackage,String.class,packageDeleteObserverClass, int.class);

            deletePackageMethod.setAccessible(true);
            // The flags argument is 0. The outcome is not read from the return value of invoke; it
            // comes through packageDeleteObserver.
            deletePackageMethod.invoke(HiAppBaseStore.mApp.getPackageManager(), packageName, packageDeleteObserver, 0);
            isUninstall = true;
        } catch (Exception e) {
            isUninstall = false;
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            isUninstall = false;
            e.printStackTrace();
        }
        // This fallback hands the choice to the user through the system uninstall screen. Nothing
        // in this class learns whether they confirmed, so neither listener callback fires on this
        // path.
        if(!isUninstall){
            try {
                Uri uri = Uri.parse("package:" + packageName);
                Intent localIntent = new Intent(Intent.ACTION_DELETE, uri);
                // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context
                // that is not an Activity.
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HiAppBaseStore.context.startActivity(localIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the deletion return code into a listener call: DELETE_SUCCEEDED leads to
     * onUninstalled, and any other code leads to onUninstallFailed. Both outcomes are logged, and
     * the listener may be null.
     */
    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        /**
         * Called when the package deletion is complete.
         *
         * @param packageName the package that was deleted
         * @param returnCode  result of the deletion,
         *                    {@link PackageManager#DELETE_SUCCEEDED} on success
         */
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            if (returnCode == PackageManager.DELETE_SUCCEEDED) {
                if (mUninstallListener != null) {
                    mUninstallListener.onUninstalled(packageName);
                }
                HiLog.d(TAG, "uninstall success, package name = "+packageName);
            } else {
                if (mUninstallListener != null) {
                    mUninstallListener.onUninstallFailed(packageName);
                }
                HiLog.d(TAG, "uninstall failed, package name = "+packageName);
            }
        }
    }

    /**
     * Receives the result of a reflective uninstall, named by package.
     */
    public interface UnInstallListener {
        void onUninstalled(String packName);

        void onUninstallFailed(String packName);
    }
}
