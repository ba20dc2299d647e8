/*
 * Lets the user pick one of three download network choices and stores the pick through
 * SettingUtils as flow type 0, 1 or 2. onCreate loads either the colour layout or the ink layout,
 * finds the three rows and their check icons, and marks the row that matches the stored value.
 * preferWlanDownload takes the clicked view and matches its id against the three rows. It clears
 * every row, then selects the matching row and saves that row's value. Each row's selected state
 * and its icon's visibility are changed together, so at most one row looks chosen at a time.
 */
package com.zalmevik.hiphone.base.activity;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.view.LinearLayoutBottomLine;
import com.zalmevik.hitv.logging.HiLog;

public class OrderDownPrefsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned only in the colour layout branch of onCreate; on ink screens both fields stay null.
     */
    ImageView mColorBackIv;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Rows for flow types 0, 1 and 2 in that order; they are cast to LinearLayoutBottomLine, so
     * both layouts must use that view type at these ids.
     */
    private LinearLayout mAlwaysCheckLinear, mPreferWlanDownloadLinear, mPreferDataDownloadLinear;
    /**
     * Check icons, one per row; an icon is visible only while its row is the stored choice.
     */
    private AppCompatImageView  mAlwaysCheckImage, mPreferWlanDownloadImage, mPreferDataDownloadImage;
    private TextView tvTitle;
    private View bottom_order_space, bottom_order_line;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups after this branch run for either layout, so both layouts must define every
        // id used below.
        if(ResourceManager.getInstance().isNotInkScreen()){
            setContentView(R.layout.activity_orderdownprefs_color);
            mColorBackIv = findViewById(R.id.iv_color_back);
            mColorBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppExitManager.getInstance().finishActivity(OrderDownPrefsActivity.this);
                }
            });

            mCollapsingToolbarLayout = findViewById(R.id.coll_toolbar_layout);
            mCollapsingToolbarLayout.setTitle(getApplicationContext().getResources().getString(R.string.order_download_color));
        }else {
            setContentView(R.layout.activity_orderdownprefs);
        }

        mPreferWlanDownloadLinear = (LinearLayoutBottomLine) findViewById(R.id.preferWlanDownloadLinear);
        mAlwaysCheckLinear = (LinearLayoutBottomLine) findViewById(R.id.alwaysCheckLinear);
        mPreferDataDownloadLinear = (LinearLayoutBottomLine) findViewById(R.id.preferDataDownloadLinear);
        mAlwaysCheckImage = (AppCompatImageView) findViewById(R.id.alwaysCheckImage);
        mPreferWlanDownloadImage = (AppCompatImageView) findViewById(R.id.preferWlanDownloadImage);
        mPreferDataDownloadImage = (AppCompatImageView) findViewById(R.id.preferDataDownloadImage);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getApplicationContext().getResources().getString(R.string.order_download));
        // Starting with all three rows unselected means the branch below leaves exactly one row
        // selected.
        mAlwaysCheckLinear.setSelected(false);
        mPreferWlanDownloadLinear.setSelected(false);
        mPreferDataDownloadLinear.setSelected(false);

        bottom_order_space = findViewById(R.id.bottom_order_space);
        bottom_order_line = findViewById(R.id.bottom_order_line);

        // 设置right 选中图标皮肤
        ResourceManager.getInstance().setUninstallSortRightIcon(mAlwaysCheckImage);
        ResourceManager.getInstance().setUninstallSortRightIcon(mPreferWlanDownloadImage);
        ResourceManager.getInstance().setUninstallSortRightIcon(mPreferDataDownloadImage);

        if(HiAppBaseStore.isInk202N){//202N替换底部Layout
            bottom_order_space.setVisibility(View.GONE);
            bottom_order_line.setVisibility(View.VISIBLE);
        }else {
            bottom_order_space.setVisibility(View.VISIBLE);
            bottom_order_line.setVisibility(View.GONE);
        }

        // Maps the stored flow type to a row: 0 marks the always-check row and 1 the WLAN row. Any
        // other value, whether 2 or an unexpected 5, falls to the mobile data row.
        if (SettingUtils.getFlowType(this) == 0) {
            mAlwaysCheckLinear.setSelected(true);
            mAlwaysCheckImage.setVisibility(View.VISIBLE);
            if(ResourceManager.getInstance().isInkA7Style()){ // A7 选中焦点在边框
                mAlwaysCheckLinear.invalidate();
            }
        } else if (SettingUtils.getFlowType(this) == 1) {
            mPreferWlanDownloadLinear.setSelected(true);
            mPreferWlanDownloadImage.setVisibility(View.VISIBLE);
            if(ResourceManager.getInstance().isInkA7Style()){ // A7 选中焦点在边框
                mPreferWlanDownloadLinear.invalidate();
            }
        } else {
            mPreferDataDownloadLinear.setSelected(true);
            mPreferDataDownloadImage.setVisibility(View.VISIBLE);
            if(ResourceManager.getInstance().isInkA7Style()){ // A7 选中焦点在边框
                mPreferDataDownloadLinear.invalidate();
            }
        }
    }

    /**
     * Closes the screen the same way as the colour layout's back icon listener in onCreate.
     */
    public void goBack(View view) {
        AppExitManager.getInstance().finishActivity(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }

    /**
     * Maps a boolean onto flow type 1 (true) or 2 (false); it cannot store 0, the always-check
     * choice.
     */
    private void setPreferWlanDownload(boolean isPreferWlan) {
        if (isPreferWlan) {
            SettingUtils.setFlowType(this, 1);
        } else {
            SettingUtils.setFlowType(this, 2);
        }
    }

    /**
     * Shared handler for the three rows, despite its name. It hides every icon and unselects every
     * row, then selects the row whose id matches view and saves that row's flow type. For example,
     * a tap on preferDataDownloadLinear selects that row, shows its icon and stores 2.
     */
    public void preferWlanDownload(View view) {
        // 清空
        mAlwaysCheckLinear.setSelected(false);
        // INVISIBLE rather than GONE keeps each icon's space in its row while the choice moves.
        mAlwaysCheckImage.setVisibility(View.INVISIBLE);
        mPreferWlanDownloadLinear.setSelected(false);
        mPreferWlanDownloadImage.setVisibility(View.INVISIBLE);
        mPreferDataDownloadLinear.setSelected(false);
        mPreferDataDownloadImage.setVisibility(View.INVISIBLE);
        // 设置选中状态
        if (view.getId() == R.id.alwaysCheckLinear) {
            mAlwaysCheckLinear.setSelected(true);
            mAlwaysCheckImage.setVisibility(View.VISIBLE);
            SettingUtils.setFlowType(this, 0);
            if(ResourceManager.getInstance().isInkA7Style()){ // A7 选中焦点在边框
                mAlwaysCheckLinear.invalidate();
            }
        } else if (view.getId() == R.id.preferWlanDownloadLinear) {
            mPreferWlanDownloadLinear.setSelected(true);
            mPreferWlanDownloadImage.setVisibility(View.VISIBLE);
            SettingUtils.setFlowType(this, 1);
            if(ResourceManager.getInstance().isInkA7Style()){ // A7 选中焦点在边框
                mPreferWlanDownloadLinear.invalidate();
            }
        } else if (view.getId() == R.id.preferDataDownloadLinear) {
            mPreferDataDownloadLinear.setSelected(true);
            mPreferDataDownloadImage.setVisibility(View.VISIBLE);
            SettingUtils.setFlowType(this, 2);
            if(ResourceManager.getInstance().isInkA7Style()){ // A7 选中焦点在边框
                mPreferDataDownloadLinear.invalidate();
            }
        } else {
            // An unmatched view leaves every row cleared and the stored flow type unchanged; the
            // only other effect is a debug log.
            HiLog.d("preferWlanDownload " + view);
        }
    }

    /**
     * Empty: this screen has nothing to reload.
     */
    @Override
    public void reloadData(View view) {
    }
}
