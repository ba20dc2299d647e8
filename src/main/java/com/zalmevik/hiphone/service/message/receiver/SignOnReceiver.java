/*
 * On the account broadcasts NEW_CUSTOMER or LOGOUT, runs MessageServiceHandler.signon(false) on a
 * new thread so the network work stays off the receiver's main-thread callback.
 */
package com.zalmevik.hiphone.service.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevik.hiphone.appstore.HiAppPhoneBaseStore;
import com.zalmevik.hiphone.service.message.service.MessageServiceHandler;

public class SignOnReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A null action would throw here, because equals is called on action.
		if (action.equals("com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER")
				|| action.equals("com.zalmevik.hitv.hicloud.account.LOGOUT")) {
			final MessageServiceHandler handler = MessageServiceHandler.getInstance(HiAppPhoneBaseStore.getApplication());
			if (handler != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.signon(false);
					}
				}).start();
			}
		}
	}
}
