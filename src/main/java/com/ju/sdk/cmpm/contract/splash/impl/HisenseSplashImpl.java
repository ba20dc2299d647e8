/*
 * Shows a splash from the policy's own content instead of a third-party SDK: if the bean carries a
 * content entity with a non-empty URL, rendering is handed to the base class's addHisenseUI;
 * otherwise the listener gets a failure.
 */
package com.ju.sdk.cmpm.contract.splash.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.ju.sdk.cmpm.bean.PolicyDetailBean;
import com.ju.sdk.cmpm.contract.splash.impl.base.BaseSplashImpl;
import com.ju.sdk.cmpm.listener.JuSplashAdListener;
import com.ju.sdk.cmpm.util.ADLog;

public class HisenseSplashImpl extends BaseSplashImpl {
    private static final String TAG = "HisenseSplashImpl";
    @Override
    protected int getCountDownTime() {
        return 5;
    }

    @Override
    public void loadSplashAd(Context context, RelativeLayout viewGroup, JuSplashAdListener adListener, PolicyDetailBean bean) {
        ADLog.d(TAG, "loadSplashAd()");
        // The checks short-circuit, so getContentEntityX() is read only after the bean is known
        // non-null, and getUrl() only after the entity is.
        if(bean != null && bean.getContentEntityX() != null && !TextUtils.isEmpty(bean.getContentEntityX().getUrl())){
            addHisenseUI(context, viewGroup, adListener, bean);
        } else {
            if (adListener != null){
                adListener.onAdFail("policyDetailBean or url is null");
            }
        }
    }
}
