/*
 * Keeps a broadcast receiver registered from onCreate to onDestroy and hands each logout or
 * profile-refresh broadcast, with any head-icon bitmap, to the subclass's onCustomInfoChange.
 */
package com.zalmevik.cde.store.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

public abstract class BaseCustomInfoActivity extends Activity {

	/**
	 * 当前用户登出
	 */
	public static final String ACTION_LOGOUT = "com.zalmevik.store.LOGOUT";
	/**
	 * 设置中心更新了用户信息
	 */
	public static final String ACTION_REFRESH_CUSTOMINFO = "com.zalmevik.store.REFRESH_CUSTOMINFO";
	
	public static final String KEY_HEAD_ICON = "headIcon";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//注册登陆广播接收器
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_REFRESH_CUSTOMINFO);
		mFilter.addAction(ACTION_LOGOUT);
		// Pairs with unregisterReceiver in onDestroy, so callbacks only arrive while the activity
		// exists.
		registerReceiver(mLogonReceiver, mFilter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mLogonReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver mLogonReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Senders must put a Bitmap under this key; absent extras are forwarded as null.
			Parcelable parcelable = intent.getParcelableExtra(KEY_HEAD_ICON);
			// customInfo is always null from this receiver; subclasses distinguish broadcasts by
			// the action string.
			onCustomInfoChange(intent.getAction(), 
					parcelable == null ? null : (Bitmap)parcelable, 
					null);
		}
	};
	
	/**
	 * 登陆信息或用户头像等发生改变
	 * @param action
	 */
	public abstract void onCustomInfoChange(String action, Bitmap HeadIcon, Object customInfo);
	
}
