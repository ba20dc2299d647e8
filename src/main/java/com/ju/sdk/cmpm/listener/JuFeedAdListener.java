/*
 * Feed ad callback that adds a success event delivering one ready feed ad View.
 */
package com.ju.sdk.cmpm.listener;

import android.view.View;

public interface JuFeedAdListener extends JuFeedAdBaseListener {


    void onSuccess(View juFeedView);
}
