/*
 * Keeps one static list of login listeners and calls them on the caller's thread when the login
 * state or the account data changes; clearListeners empties the list.
 */
package com.zalmevik.cde.store.common;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 登录状态监听
 * 
 */
public class LoginStatusManager {

	public interface OnLoginStatusChangedListener {
		public void onLogined();

		public void onLoginOut();

		public void onAccountChange(CustomerInfo cusInfo);
	}

	private static final List<OnLoginStatusChangedListener> listeners = new ArrayList<OnLoginStatusChangedListener>();

	/**
	 * A listener already in the list, compared by equals, is not added a second time.
	 */
	public static void registerLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void unRegisterLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * true calls onLogined on each listener and false calls onLoginOut; both walk the list by
	 * index, and an empty list does nothing.
	 */
	public static void notifyLoginStatusChanged(boolean isLogin) {
		if (listeners.size() > 0) {
			if (isLogin) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onLogined();
				}
			} else {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onLoginOut();
				}
			}

		}

	}

	public static void notifyAccountStatusChanged(CustomerInfo cusInfo) {
		if (listeners.size() > 0) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onAccountChange(cusInfo);
			}

		}

	}

	public static void clearListeners() {
		listeners.clear();
	}

}
