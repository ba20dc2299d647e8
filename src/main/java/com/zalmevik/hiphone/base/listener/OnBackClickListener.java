/*
 * Callback invoked when a back action is clicked; it takes no arguments.
 */
package com.zalmevik.hiphone.base.listener;

public interface OnBackClickListener {
    void onBackClick();
}
