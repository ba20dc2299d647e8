/*
 * Builds the disclaimer screen entirely in code: a vertical layout with a title bar of height
 * demen_44, then a scroll view that holds one padded text view and fills the remaining height. The
 * body text and the title text are resource ids held by the application object, and each is
 * applied only when it is not -1. The back button finishes the screen through AppExitManager, and
 * reloadData does nothing because the page loads no network data.
 */
package com.zalmevik.hiphone.base.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.view.TitleView;

/**
 * 免责声明: shows the application's disclaimer text (DisclaimerRes) under the title bar.
 */
public class DisclaimerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TitleView titleView = new TitleView(this);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelOffset(R.dimen.demen_44)));

		ScrollView scrollView = new ScrollView(this);
		TextView content = new TextView(this);
		int padding = getResources().getDimensionPixelOffset(R.dimen.demen_24);
		content.setPadding(padding, padding, padding, padding);
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.demen_18));
		HiAppBaseStore app = HiAppBaseStore.getApplication();
		// -1 is not a usable resource id for setText(int), so the text view is left empty in that
		// case.
		if (app.DisclaimerRes != -1) {
			content.setText(app.DisclaimerRes);
		}
		scrollView.addView(content);
		// A height of 0 with weight 1 lets the scroll view take all the height left under the
		// title bar.
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		setContentView(root);

		TextView title = (TextView) titleView.findViewById(R.id.tv_title);
		// Both views are looked up inside the title bar's own layout, and each one is null-checked
		// before use.
		if (title != null && app.AppNameRes != -1) {
			title.setText(app.AppNameRes);
		}
		View back = titleView.findViewById(R.id.actionbar_left);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppExitManager.getInstance().finishActivity(DisclaimerActivity.this);
				}
			});
		}
	}

	@Override
	public void reloadData(View netView) {
	}
}
