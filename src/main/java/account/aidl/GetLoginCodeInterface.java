/*
 * Client side of a one-method remote service that asks for a login code, built the same way as
 * GetCodeInterface but under its own descriptor. asInterface returns the local implementation when
 * one exists in this process and otherwise wraps the binder in a GetLoginCodeProxy.
 * requestLoginCode sends its arguments as transaction 1, and results come back through the
 * AccountCallback it carries.
 */
package account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface GetLoginCodeInterface extends IInterface
{
	void requestLoginCode(String appId, String sign, int productType, AccountCallback callback) throws android.os.RemoteException;

	abstract class GetLoginCodeStub extends Binder implements GetLoginCodeInterface
	{
		public static GetLoginCodeInterface asInterface(android.os.IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			// The descriptor must equal the one the service attached; otherwise the lookup misses
			// and a proxy is built.
			IInterface iin = obj.queryLocalInterface("cn.com.chinatelecom.account.android.IEAccountGetLoginCodeInterface");
			if ((iin != null) && (iin instanceof GetLoginCodeInterface)) {
				return (GetLoginCodeInterface)iin;
			}
			// A proxy is created on every call that finds no local match; nothing is cached.
			return new GetLoginCodeProxy(obj);
		}

		public static class GetLoginCodeProxy implements GetLoginCodeInterface
		{
			public IBinder remote;

			public GetLoginCodeProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return remote;
			}

			@Override
			public void requestLoginCode(String appId, String signature, int productType, AccountCallback cb)
					throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// appId, signature, productType and the callback binder follow the token in
					// the order the service reads them.
					_data.writeInterfaceToken("cn.com.chinatelecom.account.android.IEAccountGetLoginCodeInterface");
					_data.writeString(appId);
					_data.writeString(signature);
					_data.writeInt(productType);
					_data.writeStrongBinder(((cb != null) ? cb.asBinder() : null));
					// Transaction code 1 is this interface's only method; readException surfaces a
					// remote failure as an exception here.
					remote.transact(1, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					// Recycling in finally frees both parcels on every path, including a thrown
					// RemoteException.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
