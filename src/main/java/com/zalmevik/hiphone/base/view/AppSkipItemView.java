/*
 * Shows one row of an app update list: icon, name, installed and new version, update date and
 * size, and the release notes. The same notes fill two text views: the first is shown collapsed
 * and the second expanded, and an arrow image reflects which state is shown. initView resets the
 * row to collapsed, showDetails toggles between the two views, and hideDetails only ever
 * collapses. All state is the hasExpanded flag plus view visibility.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.bean.MobileAppInfoUpgrade;
import com.zalmevik.hiphone.base.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppSkipItemView extends LinearLayout {

    private static final int APP_DETAIL_INIT_LINES = 1;

    private ImageView appIconIv;
    private TextView appNameTv;
    private TextView appVersionTv;
    private TextView appSizeTv;
    private TextView appDetailIv_0;

    private TextView appDetailIv_1;
    private ImageView showDetailIv;
    private int maxLines;
    private boolean hasMesure;
    /**
     * True while the second notes view is the one shown; the arrow image is kept in step with it.
     */
    private boolean hasExpanded = false;
    public boolean needInflate;


    private View convertView;

    /**
     * Inflates the row layout into this view itself; the two-argument constructor lets it be
     * declared in XML.
     */
    public AppSkipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_app_skip, this);
        appIconIv = (ImageView) findViewById(R.id.iv_app_icon);
        appNameTv = (TextView) findViewById(R.id.tv_app_name);
        appVersionTv = (TextView) findViewById(R.id.tv_app_version);
        appSizeTv = (TextView) findViewById(R.id.tv_app_size);
        appDetailIv_0 = (TextView) findViewById(R.id.tv_app_detail_0);
        appDetailIv_1 = (TextView) findViewById(R.id.tv_app_detail_1);
        showDetailIv = (ImageView) findViewById(R.id.iv_show_detail);
    }

    /**
     * Every call restores the collapsed state and the open arrow, so a reused row never keeps the
     * previous app's expansion.
     */
    public void initView(View convertView, MobileAppInfoUpgrade infoUpgrade) {
        this.convertView = convertView;
        appIconIv.setImageDrawable(infoUpgrade.getAppIcon());
        appNameTv.setText(UtilTools.stringCovert(infoUpgrade.getName()));
        // Installed version, a dash, then the store version, e.g. "1.2-1.3".
        appVersionTv.setText(infoUpgrade.getLocalVersionName() + "-" + infoUpgrade.getMobileAppInfo().getVersionName());
        // The update time in milliseconds is formatted as year-month-day in the device's default
        // time zone, next to the package size.
        appSizeTv.setText(getResources().getString(R.string.manage_update_item_detail,
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(infoUpgrade.getMobileAppInfo().getLastUpdateTime())),
                UtilTools.appSizeToString(infoUpgrade.getMobileAppInfo().getPackageSize())));
        appDetailIv_0.setText(UtilTools.stringCovert(infoUpgrade.getMobileAppInfo().getReleaseNotes()));
        appDetailIv_1.setText(UtilTools.stringCovert(infoUpgrade.getMobileAppInfo().getReleaseNotes()));
        // An empty notes text hides the collapsed view entirely.
        if (TextUtils.isEmpty(appDetailIv_0.getText())) {
            appDetailIv_0.setVisibility(GONE);
        } else {
            appDetailIv_0.setVisibility(VISIBLE);
        }
        appDetailIv_1.setVisibility(GONE);
        showDetailIv.setImageResource(R.drawable.arrow_open);
        hasExpanded = false;
    }

    /**
     * Toggles the row. When collapsed, it hides the first view and shows the second unless its
     * notes are empty. When expanded, it restores the collapsed layout.
     */
    public void showDetails() {
        if (hasExpanded) {
            if (TextUtils.isEmpty(appDetailIv_0.getText())) {
                appDetailIv_0.setVisibility(GONE);
            } else {
                appDetailIv_0.setVisibility(VISIBLE);
            }
            appDetailIv_1.setVisibility(GONE);
        } else {
            appDetailIv_0.setVisibility(GONE);
            if (TextUtils.isEmpty(appDetailIv_1.getText())) {
                appDetailIv_1.setVisibility(GONE);
            } else {
                appDetailIv_1.setVisibility(VISIBLE);
            }

        }
        // The flag and arrow flip only after the visibility has been chosen from the old value.
        if (hasExpanded) {
            hasExpanded = false;
            showDetailIv.setImageResource(R.drawable.arrow_open);
        } else {
            hasExpanded = true;
            showDetailIv.setImageResource(R.drawable.arrow_close);
        }
    }

    /**
     * Collapses an expanded row and does nothing to one that is already collapsed.
     */
    public void hideDetails() {
        if (hasExpanded) {
            if (TextUtils.isEmpty(appDetailIv_0.getText())) {
                appDetailIv_0.setVisibility(GONE);
            } else {
                appDetailIv_0.setVisibility(VISIBLE);
            }
            appDetailIv_1.setVisibility(GONE);
        }
        if (hasExpanded) {
            hasExpanded = false;
            showDetailIv.setImageResource(R.drawable.arrow_open);
        }
    }
}
