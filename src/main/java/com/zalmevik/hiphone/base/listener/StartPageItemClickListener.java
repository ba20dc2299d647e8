/*
 * Callback for a click on a start page item, given the clicked view and its position.
 */
package com.zalmevik.hiphone.base.listener;

import android.view.View;

public interface StartPageItemClickListener {
    void onClick(View view, int position);
}
