/*
 * Supplies the start-page base class with this app's fixed pid and app id strings and its launcher
 * icon drawable, and passes app name id 1 to the base while the activity is created.
 */
package com.zalmevik.hiphone.appstore.activity;

import android.os.Bundle;
import android.view.View;

import com.zalmevik.hiphone.appstore.R;
import com.zalmevik.hiphone.base.activity.StartPageBaseActivity;

public class StartPageActivity extends StartPageBaseActivity{  
	private static final String APP_STORE_PID = "100003";
	private static final String APP_STORE_APPID = "100004";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppName(1);
	}    
	/**
	 * Only forwards to the base implementation.
	 */
	public void setAppName(int id)
	{
		super.setAppName(id);
	}
	
	@Override
	protected String getAppId() {
		return APP_STORE_APPID;
	}

	@Override
	protected int getLauncherIconViewBackground() {
		return R.drawable.launcher_icon;
	}

	@Override
	protected String getPid() {
		return APP_STORE_PID;
	}
	
	public void reloadData(View view) {
		
	}
	
}
