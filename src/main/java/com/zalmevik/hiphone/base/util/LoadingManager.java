/*
 * Drives a loading overlay found by id inside a parent view or a window's decor view, switching
 * among a progress bar, a reload button, an alternate button and a no-data panel, plus an optional
 * Wi-Fi settings prompt. Each show method sets the overlay visible and chooses which child is
 * visible; hiddenLoading collapses the overlay. Clicks on the reload, alternate and no-data
 * buttons all reach one ReloadListener, which may be set at any time after construction. Clicks on
 * the Wi-Fi views go to UtilTools.gotoWifiSettings.
 */
package com.zalmevik.hiphone.base.util;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.R;

public class LoadingManager {
    private Context mContext;
    private FrameLayout loadingLayout;
    private View loadingProgressBar;
    private TextView loadingButton;
    private TextView loadOtherButton;
    private ReloadListener mReloadListener;
    private View wifiSetBtn;
    private View wifiSetLayout;
    private RelativeLayout mLoadNodataRl;
    private TextView loadNodataButtonTv;

    /**
     * The parent must contain the overlay, progress, reload, alternate, no-data panel and no-data
     * button ids; only the two Wi-Fi views are checked for null.
     */
    public LoadingManager(Context context, View parentView) {
        mContext = context;
        init(parentView);
    }

    public LoadingManager(Context context, Window parentWindow) {
        mContext = context;
        init(parentWindow);
    }

    /**
     * Searching from the decor view covers the window's whole view hierarchy.
     */
    private void init(Window window) {
        View parentView = window.getDecorView();
        init(parentView);
    }

    /**
     * The click listener fields are declared further down but are assigned by field initializers,
     * which run before the constructor body, so they are non-null here.
     */
    private void init(View parentView) {
        loadingLayout = (FrameLayout) parentView.findViewById(R.id.layout_loading);
        loadingProgressBar = parentView.findViewById(R.id.layout_progressbar);
        loadingButton = (TextView) parentView.findViewById(R.id.layout_reload);
        loadingButton.setOnClickListener(mOnclickListener);
        loadOtherButton = (TextView) parentView.findViewById(R.id.layout_show_other);
        loadOtherButton.setOnClickListener(mOnclickListener);
        mLoadNodataRl = (RelativeLayout) parentView.findViewById(R.id.rl_nodata);
        loadNodataButtonTv = (TextView) parentView.findViewById(R.id.layout_show_other_pic);
        loadNodataButtonTv.setOnClickListener(mOnclickListener);
        wifiSetLayout = parentView.findViewById(R.id.wifi_set_view);
        wifiSetBtn = parentView.findViewById(R.id.wifi_set_setting_btn);
        // The Wi-Fi prompt is optional, so every Wi-Fi method returns early when it was not found.
        if (wifiSetLayout != null) {
            wifiSetLayout.setOnClickListener(mWifiSetOnclickListener);
        }
        if (wifiSetBtn != null) {
            wifiSetBtn.setOnClickListener(mWifiSetOnclickListener);
        }
    }



    public void showWifiSet() {
        if (wifiSetLayout == null) return;
        wifiSetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The prompt is hidden only while it is showing and UtilTools reports a network; while offline
     * it stays visible.
     */
    public void hiddenWifiSet() {
        if (wifiSetLayout == null) return;
        if (wifiSetLayout.getVisibility() == View.VISIBLE
            && UtilTools.isNetWorkAvailable(mContext)) {
            wifiSetLayout.setVisibility(View.GONE);
        }
    }

    public boolean isWifiSetShowing() {
        if (wifiSetLayout == null) return false;
        return wifiSetLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * A null listener is allowed; clicks are then ignored.
     */
    public void setOnReloadListener(ReloadListener reloadListener) {
        mReloadListener = reloadListener;
    }

    /**
     * INVISIBLE keeps each hidden child's layout space, so the overlay does not resize as states
     * switch.
     */
    public void showProgressBar() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        loadingButton.setVisibility(View.INVISIBLE);
        loadOtherButton.setVisibility(View.INVISIBLE);
    }

    public void showReload() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.INVISIBLE);
        loadingButton.setVisibility(View.VISIBLE);
        loadOtherButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The button is returned so the caller can set its text or look.
     */
    public TextView showOtherButton() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.INVISIBLE);
        loadingButton.setVisibility(View.INVISIBLE);
        loadOtherButton.setVisibility(View.VISIBLE);
        return loadOtherButton;
    }

    /**
     * The no-data panel is made visible only here, and none of the other methods in this class
     * change its visibility.
     */
    public TextView showNodataButton() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.INVISIBLE);
        loadingButton.setVisibility(View.INVISIBLE);
        loadOtherButton.setVisibility(View.INVISIBLE);
        mLoadNodataRl.setVisibility(View.VISIBLE);
        return loadNodataButtonTv;
    }

    /**
     * The overlay uses GONE, so it takes no space while hidden.
     */
    public void hiddenLoading() {
        loadingProgressBar.setVisibility(View.INVISIBLE);
        loadingButton.setVisibility(View.INVISIBLE);
        loadOtherButton.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * True only in the state set by showReload, where the overlay and the reload button are both
     * visible.
     */
    public boolean isFaildShowing() {
        return loadingLayout.getVisibility() == View.VISIBLE
                && loadingButton.getVisibility() == View.VISIBLE;
    }

    private final View.OnClickListener mWifiSetOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UtilTools.gotoWifiSettings(mContext);
        }
    };

    /**
     * Shared by the reload, alternate and no-data buttons, so the listener cannot tell which one
     * was tapped.
     */
    private final View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mReloadListener != null) {
                mReloadListener.onReload();
            }
        }
    };

    public interface ReloadListener {
        void onReload();
    }
}
