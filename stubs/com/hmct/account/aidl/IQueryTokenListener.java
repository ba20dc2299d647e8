// Stand-in for the account app's AIDL token listener (com.hmct.account.aidl.IQueryTokenListener). Only the local side
// is here: the app implements Stub and hands it to IHmctAccountService.
package com.hmct.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IQueryTokenListener extends IInterface {

	void onResult(TokenInfo info) throws RemoteException;

	abstract class Stub extends Binder implements IQueryTokenListener {
		private static final String DESCRIPTOR = "com.hmct.account.aidl.IQueryTokenListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
