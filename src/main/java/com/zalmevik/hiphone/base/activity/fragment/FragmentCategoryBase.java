/*
 * Adds two abstract hooks to BaseFragment: one for the scrolling state and one for reloading data
 * into a given view.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.view.View;

public abstract class FragmentCategoryBase extends BaseFragment {
    public abstract void scrollShowWifi(boolean isScrolling);
    public abstract void reloadData(View mView);
}
