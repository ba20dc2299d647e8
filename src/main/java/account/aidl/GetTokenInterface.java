/*
 * Client side of a one-method remote service that asks for a token, laid out like the code and
 * login-code interfaces. asInterface returns the in-process implementation if queryLocalInterface
 * finds one, else a GetTokenProxy over the binder. requestToken marshals its four arguments into
 * transaction 1 and blocks until the reply, and the token itself arrives through the
 * AccountCallback.
 */
package account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface GetTokenInterface extends IInterface
{
	void requestToken(String appId, String sign, int productType, AccountCallback cb) throws android.os.RemoteException;

	abstract class GetTokenStub extends Binder implements GetTokenInterface
	{
		public static GetTokenInterface asInterface(IBinder obj)
		{
			// A null binder returns null rather than a proxy.
			if (obj==null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("cn.com.chinatelecom.account.android.IEAccountGetTokenInterface");
			if ((iin!=null)&&(iin instanceof GetTokenInterface)) {
				return (GetTokenInterface)iin;
			}
			// Cross-process case: the proxy forwards each call over the binder it holds.
			return new GetTokenProxy(obj);
		}

		public static class GetTokenProxy implements GetTokenInterface
		{
			public IBinder remote;

			public GetTokenProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return remote;
			}

			@Override
			public void requestToken(String appId, String signature, int productType, AccountCallback cb)
					throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The descriptor token lets the receiving stub reject a parcel meant for a
					// different interface.
					_data.writeInterfaceToken("cn.com.chinatelecom.account.android.IEAccountGetTokenInterface");
					_data.writeString(appId);
					_data.writeString(signature);
					_data.writeInt(productType);
					// Only the callback's binder crosses the process boundary; the service calls
					// back through it.
					_data.writeStrongBinder((cb!=null) ? cb.asBinder() : null);
					remote.transact(1, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					// Parcels are released in finally whether the transaction succeeds or throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
