/*
 * Shows one app tile from a MobileStartInfo: the first entry's icon and name. The constructor
 * inflates item_start_page_app, sets a click handler and calls refreshView(false), which sets the
 * name and scales the icon to zero so it starts hidden. setVisibleInScrollView later grows the
 * icon back with a delay based on the tile's position. On click, the listener gets position 0;
 * when the info holds more than one app, the whole tile shrinks, swaps the name and grows back.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileStartInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.listener.StartPageItemClickListener;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;

public class StartPageAppItemView extends LinearLayout {

    private MobileStartInfo appInfo;

    private StartPageItemClickListener itemClickListener;

    /**
     * True once the icon pop-in has started; refreshView clears it so a later visibility call can
     * animate again.
     */
    private boolean animated = false;
    private boolean lastItemClicked = false;

    private ImageView appIconIv;
    private TextView appNameTv;

    /**
     * This constructor inflates nothing and leaves appInfo, appIconIv and appNameTv null.
     */
    public StartPageAppItemView(Context context) {
        super(context);
    }

    public StartPageAppItemView(final Context context, final MobileStartInfo info) {
        super(context);

        lastItemClicked = false;
        appInfo = info;
        LayoutInflater.from(context).inflate(R.layout.item_start_page_app, this);
        appIconIv = (ImageView) findViewById(R.id.iv_app_icon);
        appNameTv = (TextView) findViewById(R.id.tv_app_name);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v, 0);
                }

                // The tile animates only when there is more than one app; refreshView still reads
                // entry 0 afterwards.
                if (appInfo.getMobileInfos().size() > 1) {
                    refreshView(true);
                }
            }
        });

        refreshView(false);
    }

    private void refreshView(boolean animating) {
        // Needs at least one entry in getMobileInfos().
        final MobileAppInfo app = appInfo.getMobileInfos().get(0);
        // The default icon stays unless the URL is non-empty, in which case the download handler
        // is given the ImageView to fill.
        appIconIv.setImageResource(R.drawable.icon_app_default);
        if (!TextUtils.isEmpty(app.getIconUrl())) {
            ImageDownloadHandler.getInstance(getContext()).downloadAppIcon(app.getIconUrl(), appIconIv);
        }

        if (animating) {
            // Shrinks the tile over 250 ms, changes the name while it is at scale zero, then grows
            // it back over 250 ms.
            ViewCompat.animate(this).scaleX(0).scaleY(0).setDuration(250).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    appNameTv.setText(app.getName());
                    ViewCompat.animate(StartPageAppItemView.this).scaleX(1).scaleY(1).setDuration(250).start();
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            }).start();
        } else {
            appNameTv.setText(app.getName());
            // A zero-duration scale to 0 hides the icon until setVisibleInScrollView reveals it.
            ViewCompat.animate(appIconIv).scaleX(0).scaleY(0).setDuration(0).setStartDelay(0).start();
        }

        animated = false;
    }

    public void setVisibleInScrollView(boolean visible, int i) {
        if (visible && !animated) {
            // Delay is 100 + i * 150 ms, so i = 0 starts at 100 ms and i = 2 at 400 ms, staggering
            // tiles by position.
            ViewCompat.animate(appIconIv).scaleX(1).scaleY(1).setDuration(250).setStartDelay(100 + i * 150).start();
            animated = true;
        }
    }

    public void setOnItemClickListener(StartPageItemClickListener listener) {
        itemClickListener = listener;
    }

    public StartPageItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }
}
