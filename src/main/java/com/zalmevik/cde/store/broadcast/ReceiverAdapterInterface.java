package com.zalmevik.cde.store.broadcast;

/**
 * The broadcast actions of the host application that CustomerManagerReceiver listens for and
 * maps onto the store's own actions.
 */
public interface ReceiverAdapterInterface {

	class AppManagerBackObject {
		public String backAction;
		public Class<?> mStartClass;
		public Class<?> mAppManagerClass;
	}

	AppManagerBackObject getAppManagerBackAction();

	String getLogoutAction();

	String getAppDetailBackAction();

	String getQuitAppAction();

	String getNewCustomerAction();

	String getCustomerInfoChangeAction();
}
