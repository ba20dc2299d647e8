/*
 * Wraps a native library named Patcher that builds a new APK from an old APK plus a patch file,
 * and offers helpers to find an installed package's APK and hand a built APK to the system
 * installer. The single instance is created lazily by getInstance, which loads the native library
 * once and keeps the latest non-null Context in a static field that getPackageInfo later reads. A
 * caller can take an old APK path from getApkFilePath, pass it to patchFile, which checks its
 * inputs, runs the native applyPatch and then widens permissions on the output, and finally call
 * installApk on the result.
 */
package com.zalmevik.smartupdate.bspatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class PatchHelper {

    private static final String TAG = PatchHelper.class.getSimpleName() + "Tag";

    /**
     * Created by the first getInstance call that receives a non-null context.
     */
    private static PatchHelper patchHelper;

    /**
     * Overwritten by every getInstance call, so package lookups use the context passed most
     * recently.
     */
    private static Context sContext;

    private PatchHelper(Context context) {
        sContext = context;
        // Loads libPatcher so the native applyPatch can bind; because it sits in the constructor,
        // it runs only once, for the single instance.
        System.loadLibrary("Patcher");
    }

    public static PatchHelper getInstance(Context context) {
        if (context == null) {
            // A null context yields null rather than an instance, so callers must check the
            // result.
            return null;
        } else {
            if (patchHelper == null) {
                patchHelper = new PatchHelper(context);
            }

            sContext = context;
            return patchHelper;
        }
    }

    public String getApkFilePath(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            // sourceDir is the path of the installed package's base APK, which is usable as
            // patchFile's oldApkPath.
            return getPackageInfo(packageName).applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null is returned both for an empty package name and for a package that is not installed.
        return null;
    }

    private PackageInfo getPackageInfo(final String packageName) throws PackageManager.NameNotFoundException {
        return sContext.getPackageManager().getPackageInfo(packageName, 0);
    }

    /**
     * Returns -101 if any path is empty, -102 if the old APK or the patch file is missing, and
     * otherwise the native applyPatch result unchanged; newApkPath does not have to exist
     * beforehand.
     */
    public int patchFile(final String oldApkPath, final String newApkPath, final String patchFile) {
        Log.d(TAG, "patchFile(String oldApkPath = " + oldApkPath + ", String newApkPath = " + newApkPath + ", String patchFile = " + patchFile + ")");

        if (TextUtils.isEmpty(oldApkPath) || TextUtils.isEmpty(newApkPath) || TextUtils.isEmpty(patchFile)) {
            return -101;
        }

        File oldApk = new File(oldApkPath);
        File patch = new File(patchFile);

        if (!oldApk.exists() || !patch.exists()) {
            return -102;
        }

        int result = applyPatch(oldApkPath, newApkPath, patchFile);
        Log.d(TAG, "applyPatch result = " + result);

        // Runs whatever applyPatch returned, and chmodFile's boolean is ignored.
        chmodFile(new File(newApkPath));

        return result;
    }

    public native int applyPatch(final String oldApkPath, final String newApkPath, final String patchFile);

    /**
     * 安装apk的接口
     *
     * @param context
     * @param path    apk的路径
     */
    public void installApk(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String uri = "file://" + path;
        intent.setDataAndType(
                Uri.parse(uri),
                "application/vnd.android.package-archive");
        // Required when context is not an Activity, since starting an activity from any other
        // context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Try to change the file/directory permission.
     * 
     * @param _file
     *            The file which you want to operate
     * @return false if the file is null, true otherwise
     */
    public static boolean chmodFile(File _file) {
        if (_file == null) {
            return false;
        }

        Process process = null;

        // try chmod 755 app_path
        try {
            String command = "chmod 755 " + _file.getAbsolutePath();
            process = Runtime.getRuntime().exec(command);
            
            // Exit code 0 from chmod means success; any other code falls back to setPermissions
            // with octal 0775 (rwxrwxr-x), which grants group write on top of the 755 tried first.
            if (process.waitFor() == 0) {
                Log.d(TAG, "chmod success");
            } else {
                Log.d(TAG, "chmod fail & begin to use setPermissions");
                android.os.FileUtils.setPermissions(_file.getAbsolutePath(), 0775, -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The same fallback is used when exec or waitFor throws.
            android.os.FileUtils.setPermissions(_file.getAbsolutePath(), 0775, -1, -1);
        } finally {

            try {
                if (process != null) {
                    // Destroying the finished process releases its resources; errors here are only
                    // logged and do not change the return value.
                    process.destroy();
                }
            } catch (Exception e) {
                Log.d(TAG, "Unexpected error - " + e.getMessage());
            }
        }
        return true;
    }
}
