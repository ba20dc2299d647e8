/*
 * A RelativeLayout for the no-network state: it inflates a layout whose button opens the system
 * Wi-Fi settings. Every constructor stores the context before calling init, which needs it. The
 * background and text colours are chosen by whether the device is isInk202N and whether its ink
 * screen is colour.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;

/**
 * <pre>
 * @ 功能 ：无网提示自定义view
 * </pre>
 *
 */

public class NoNetSettingView extends RelativeLayout {

    private Context mContext;

    public NoNetSettingView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public NoNetSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public NoNetSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout as this view's children, so the
        // findViewById calls below search the inflated content.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_wifi_set_old, this);
        Button settingBtn = (Button) findViewById(R.id.wifi_set_setting_btn);
        ResourceManager.getInstance().setBtnBgFillBlue(settingBtn);
        ResourceManager.getInstance().setNetSettingViewWH(settingBtn);
        // isInk202N devices get a white background, visible divider lines and black text. Other
        // devices get the translucent colour resource.
        if(HiAppBaseStore.isInk202N) {
            contentView.findViewById(R.id.wifi_set_view).setBackgroundColor(Color.WHITE);
            findViewById(R.id.top_line_wifi).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_line_wifi).setVisibility(View.VISIBLE);
            TextView wifiSettingTv = (TextView) findViewById(R.id.wifi_set_setting_view);
            wifiSettingTv.setTextColor(mContext.getResources().getColor(R.color.black));
            // On colour ink screens the button text uses the elink colour resource; otherwise it
            // is black.
            if(ResourceManager.getInstance().isInkColorScreen()) {
                settingBtn.setTextColor(mContext.getResources().getColor(R.color.elink_color_0000ff));
            } else {
                settingBtn.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        } else {
            contentView.findViewById(R.id.wifi_set_view).setBackgroundColor(mContext.getResources().getColor(R.color.color_66000000));
        }
        // The listener uses the stored context, the one this view was built with.
        settingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilTools.gotoWifiSettings(mContext);
            }
        });
    }
}
