package com.zalmevik.hiphone.appstore.activity;

import android.view.View;

import com.zalmevik.hiphone.base.activity.BaseActivity;

/**
 * The store's hot-apps screen class, as the Application names it (getHotAppsActivityClass).
 */
public class HotAppsActivity extends BaseActivity {

	public void reloadData(View view) {

	}
}
