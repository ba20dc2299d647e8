/*
 * Keeps two app-wide registries in step with activity lifecycles. Each created activity is added
 * to AppExitManager and removed again when it is destroyed. Each resumed activity, except
 * RecommandAppsActivity, is stored as the application's current activity. The remaining callbacks
 * do nothing.
 */
package com.zalmevik.hiphone.base.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.ui.recommand.RecommandAppsActivity;
import com.zalmevik.hitv.logging.HiLog;

public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {


    @Override
    public void onActivityResumed(Activity activity) {
        // Skipping it leaves the previously resumed activity recorded as current while
        // RecommandAppsActivity is in front.
        if (activity instanceof RecommandAppsActivity) {
            return;
        }
        HiAppBaseStore.getApplication().setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }


    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Errors are printed and swallowed so the lifecycle dispatch is not interrupted.
        try {
            HiLog.d("CEXX onActivityDestroyed---> " + activity.getComponentName());
            AppExitManager.getInstance().removeActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registration happens at creation, before the activity is first resumed.
        try {
            HiLog.d("CEXX onActivityCreated---> " + activity.getComponentName());
            AppExitManager.getInstance().addActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
