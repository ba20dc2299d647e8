package com.zalmevik.hiphone.base.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalmevik.hiphone.base.util.UtilTools;

/**
 * Base of the app's screens (AppCompat, so plain ImageView tags inflate as AppCompatImageView, as
 * the screens' casts expect). reloadData reloads a screen's data; it is public so that a retry
 * button's android:onClick can name it (netView is that button, or null when the screen calls it
 * itself), and each screen's own NetStatusReveiver calls it, or its fragments' reloadNet, when the
 * network comes back.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 重新加载页面数据
     */
    public abstract void reloadData(View netView);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On ink devices the texts of the whole screen, fragments' views included, turn black.
        UtilTools.processInkTextColor(this);
    }
}
