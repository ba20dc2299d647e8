/*
 * Callback for an ad policy request: the policy bean on success, a message on failure.
 */
package com.ju.sdk.cmpm.listener;

import com.ju.sdk.cmpm.bean.AdPolicyBean;

/**
 * @desc 获取广告策略的结果
 */
public interface GetAdPolicyListener {

    void onSuccess(AdPolicyBean bean);

    void onFail(String msg);
}
