/*
 * Screen shown when there is no network, offering a jump to Wi-Fi settings and to the uninstall
 * page. startOffline opens it from any context. onCreate sizes the title and the uninstall tip for
 * color screens; on ink screens it shows divider lines on a white background, with sizes chosen by
 * the A7 style.
 */
package com.zalmevik.hiphone.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.UtilTools;

public class OfflineActivity extends BaseActivity {

	/**
	 * From an Activity it starts with no transition animation; other contexts need
	 * FLAG_ACTIVITY_NEW_TASK to start an activity, and a null context starts nothing.
	 */
	public static void startOffline(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivity(new Intent(activity, OfflineActivity.class));
			activity.overridePendingTransition(0, 0);
		} else if (context != null) {
			context.startActivity(new Intent(context, OfflineActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
	
	private View gameNoShow;

    private LinearLayout mUninstallTipLl;

    private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_offline);
		
		gameNoShow = findViewById(R.id.view_game_no_show);
        tvTitle=(TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.app_assitant_name));

        mUninstallTipLl = (LinearLayout) findViewById(R.id.ll_uninstall_tip);

		// The view_game_no_show block is kept only when the application runs as the store.
		if (!HiAppBaseStore.getApplication().isStore()) {
			gameNoShow.setVisibility(View.GONE);
		}
        ResourceManager.getInstance().setArrowRightNormal((AppCompatImageView) findViewById(R.id.right_arrow_icon));

        // getDimensionPixelOffset returns pixels, so setTextSize uses COMPLEX_UNIT_PX to keep them
        // from being scaled again as sp.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            ViewGroup.LayoutParams titleTvParams = tvTitle.getLayoutParams();
            int titleTvHeight = getResources().getDimensionPixelOffset(R.dimen.demen_54);
            int mTitleTvTextSize = getResources().getDimensionPixelOffset(R.dimen.demen_28);

            ViewGroup.LayoutParams uninstallTipLayoutParams = mUninstallTipLl.getLayoutParams();
            uninstallTipLayoutParams.height = getResources().getDimensionPixelOffset(R.dimen.demen_40);
            mUninstallTipLl.setGravity(Gravity.BOTTOM);
            mUninstallTipLl.setLayoutParams(uninstallTipLayoutParams);

            titleTvParams.height = titleTvHeight;
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTvTextSize);
            tvTitle.setLayoutParams(titleTvParams);
        } else {
            View topLine = findViewById(R.id.top_line);
            topLine.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            findViewById(R.id.offline_bg).setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            // The A7 ink style swaps the top line for a dotted drawable inset by demen_24 on both
            // sides, and uses the larger title height and text size below.
            if (ResourceManager.getInstance().isInkA7Style()) {
                topLine.setBackgroundResource(R.drawable.bg_dot_line);
                LinearLayout.LayoutParams topLineLayoutParams = (LinearLayout.LayoutParams) topLine.getLayoutParams();
                topLineLayoutParams.leftMargin = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                topLineLayoutParams.rightMargin = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                topLine.setLayoutParams(topLineLayoutParams);
            }

            ViewGroup.LayoutParams titleTvParams = tvTitle.getLayoutParams();
            int titleTvHeight = (ResourceManager.getInstance().isInkA7Style())
                    ? getResources().getDimensionPixelOffset(R.dimen.demen_68)
                    : getResources().getDimensionPixelOffset(R.dimen.demen_44);
            int mTitleTvTextSize = (ResourceManager.getInstance().isInkA7Style())
                    ? getResources().getDimensionPixelOffset(R.dimen.demen_27)
                    : getResources().getDimensionPixelOffset(R.dimen.demen_18);
            titleTvParams.height = titleTvHeight;
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTvTextSize);
            tvTitle.setLayoutParams(titleTvParams);
        }
	}

    @Override
    public void reloadData(View view) {

    }

    /**
     * Public with a View parameter, the shape an android:onClick layout attribute requires; it
     * opens Wi-Fi settings and then calls UtilTools.exit.
     */
    public void gotoWifiSetting(View view) {
		UtilTools.gotoWifiSettings(this);
		UtilTools.exit(this);
	}

    /**
     * Passes MainPageActivity the uninstall action in its extras, then closes this screen.
     */
    public void gotoUninstall(View v) {
        final Intent i = new Intent();
        i.setClass(this, MainPageActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString(MainPageActivity.KEY_ACTION, MainPageActivity.KEY_UNINSTALL);
        i.putExtras(bundle);
        startActivity(i);
        AppExitManager.getInstance().finishActivity(this);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			// UtilTools.exit runs first, and the key still goes to super.onKeyDown, so the default
			// back handling also happens.
			UtilTools.exit(OfflineActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
