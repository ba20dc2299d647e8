// Stand-in for the account app's AIDL service (com.hmct.account.aidl.IHmctAccountService). The account app can't be
// had, so there is no cross-process proxy: asInterface finds a service object only in this process and gives null for
// any other binder.
package com.hmct.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHmctAccountService extends IInterface {

	void getHmctToken(String appKey, String appSecret, IQueryTokenListener listener) throws RemoteException;

	void loginAccount(String appKey, String appSecret, IQueryTokenListener listener) throws RemoteException;

	abstract class Stub extends Binder implements IHmctAccountService {
		private static final String DESCRIPTOR = "com.hmct.account.aidl.IHmctAccountService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IHmctAccountService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IHmctAccountService) {
				return (IHmctAccountService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
