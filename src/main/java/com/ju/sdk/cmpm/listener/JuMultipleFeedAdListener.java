/*
 * Feed ad callback that adds a success event delivering a list of feed ad Views.
 */
package com.ju.sdk.cmpm.listener;

import android.view.View;

import java.util.List;

public interface JuMultipleFeedAdListener extends JuFeedAdBaseListener {

    void onSuccess(List<View> list);
}
