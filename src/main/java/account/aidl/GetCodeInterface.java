/*
 * Client side of a one-method remote service that asks for a code. asInterface turns a bound
 * IBinder into a GetCodeInterface: the local object when the service lives in this process,
 * otherwise a GetCodeProxy that marshals requestCode into transaction 1. The call itself returns
 * nothing. Results arrive later through the AccountCallback binder passed with the request.
 */
package account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface GetCodeInterface extends IInterface
{
	void requestCode(String appId, String sign, int productType, AccountCallback callback) throws android.os.RemoteException;

	abstract class GetCodeStub extends Binder implements GetCodeInterface
	{
		public static GetCodeInterface asInterface(android.os.IBinder obj)
		{
			// A null binder yields null, so callers must check before calling requestCode.
			if (obj==null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("cn.com.chinatelecom.account.android.IEAccountGetCodeInterface");
			if ((iin!=null)&&(iin instanceof GetCodeInterface)) {
				return (GetCodeInterface)iin;
			}
			// No local match means the service is in another process, so each call goes through
			// the proxy.
			return new GetCodeProxy(obj);
		}

		public static class GetCodeProxy implements GetCodeInterface
		{
			public IBinder remote;
			
			public GetCodeProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return remote;
			}

			@Override
			public void requestCode(String appId, String signature, int productType, AccountCallback cb)
					throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The write order must match the service's reads: token, appId, signature,
					// productType, then the callback binder. A null callback is sent as a null
					// binder.
					_data.writeInterfaceToken("cn.com.chinatelecom.account.android.IEAccountGetCodeInterface");
					_data.writeString(appId);
					_data.writeString(signature);
					_data.writeInt(productType);
		      		_data.writeStrongBinder((cb!=null) ? cb.asBinder() : null);
		            // Flags 0 makes this a blocking two-way call, and readException rethrows any
		            // exception the service wrote into the reply.
		            remote.transact(1, _data, _reply, 0);
		            _reply.readException();
				}
				finally {
					// Both parcels return to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
