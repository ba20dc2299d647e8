/*
 * Switch whose track and thumb drawables come from ResourceManager. applyStyle runs after
 * construction and after every setChecked or setEnabled. It picks the track by the checked state
 * and the thumb by both the checked and the enabled state.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.zalmevik.hiphone.base.common.ResourceManager;

/**
 * Switch drawn with the screen style's track and thumb; both follow the checked and enabled
 * state.
 */
public class HmctSwitch extends Switch {

    public HmctSwitch(Context context) {
        super(context);
        applyStyle();
    }

    public HmctSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public HmctSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    @Override
    public void setChecked(boolean checked) {
        // The super call comes first so that applyStyle reads the new checked state.
        super.setChecked(checked);
        applyStyle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyStyle();
    }

    private void applyStyle() {
        boolean checked = isChecked();
        setTrackResource(ResourceManager.getInstance().setSwitchStatusBgFill(checked));
        // A disabled switch gets its own set of thumbs, while the track follows only the checked
        // state.
        if (isEnabled()) {
            setThumbResource(ResourceManager.getInstance().setSwitchThumbOnBg(checked));
        } else {
            setThumbResource(ResourceManager.getInstance().setSwitchThumbOnDisableBg(checked));
        }
    }
}
