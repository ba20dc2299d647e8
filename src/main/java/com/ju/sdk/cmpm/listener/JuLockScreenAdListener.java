/*
 * Lock screen ad callback: a list of LockScreenAdBean on success, or a failure message.
 */
package com.ju.sdk.cmpm.listener;

import com.ju.sdk.cmpm.bean.LockScreenAdBean;

import java.util.List;

public interface JuLockScreenAdListener {

    void onAdSuccess(List<LockScreenAdBean> list);

    void onAdFail(String message);
}
