/*
 * Callback that delivers a PositionInfoBean on success or a message text on failure.
 */
package com.ju.sdk.cmpm.listener;

import com.ju.sdk.cmpm.bean.PositionInfoBean;

public interface GetPositionInfoListener {

    void onSuccess(PositionInfoBean positionInfoBean);

    void onFail(String message);
}
