/*
 * Every subclass layout is placed inside the shared second-level page: setContentView inflates the
 * given layout into view_container. Subclasses must implement reloadData.
 */
package com.zalmevik.hiphone.base.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmevik.hiphone.base.R;

public abstract class Base2ndLevelActivity extends BaseActivity {
	private LinearLayout mViewContainer;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_2ndlevelpage);
		mViewContainer = (LinearLayout) findViewById(R.id.view_container);
		LayoutInflater inflater = LayoutInflater.from(this);
		// No parent is given, so the root's own layout params are dropped and the fill-parent
		// params below apply.
		View contentView = inflater.inflate(layoutResID, null, false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mViewContainer.addView(contentView, lp);
	}
	
	@Override
	public abstract void reloadData(View netView);

}
