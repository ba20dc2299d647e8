/*
 * On screen on, clears the report policy map held by LockScreenAdManager; on screen off, hands ad
 * cleanup to LockScreenAdManager.handleAdWhenScreenOff. Other actions and a null intent are
 * ignored.
 */
package com.ju.sdk.cmpm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ju.sdk.cmpm.contract.lock.LockScreenAdManager;
import com.ju.sdk.cmpm.util.ADLog;

/**
 * 监听锁屏场景 Screen receiver handles screen off/on.
 */
public class ScreenReceiver extends BroadcastReceiver {

  private static final String TAG = ScreenReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
        ADLog.d(TAG, "onReceive() ACTION_SCREEN_ON");
          // Cleared on every screen on, so entries in this map last only from one screen-on to the
          // next.
          if (LockScreenAdManager.getInstance().getReportPolicyMap() != null) {
              LockScreenAdManager.getInstance().getReportPolicyMap().clear();
          }
      } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        ADLog.d(TAG, "onReceive() ACTION_SCREEN_OFF");
        //这个时候就可以移除悬浮窗了和移除广告物料了
        LockScreenAdManager.getInstance().handleAdWhenScreenOff();
      }
    }
  }


}
