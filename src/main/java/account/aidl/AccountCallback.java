/*
 * Declares the four string callbacks a remote account service uses to report results, together
 * with a Binder stub that receives them. The stub registers itself under a fixed descriptor, so a
 * same-process queryLocalInterface lookup finds it. Its onTransact checks that descriptor on each
 * incoming call, reads one string argument and dispatches by transaction code. Subclasses supply
 * the four methods, while the stub only unmarshals the call and writes an empty no-exception
 * reply.
 */
package account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface AccountCallback extends IInterface
{
	void onSuccess(String result) ;

	void onFail(String result) ;

	void onSuccessAlt(String result) ;

    void onFailAlt(String result) ;

	abstract class AccountCallbackStub extends Binder implements AccountCallback
	{	
		public AccountCallbackStub()
		{
			// Registering the descriptor lets queryLocalInterface return this object directly when
			// caller and stub share a process.
			attachInterface(this, "cn.com.chinatelecom.account.android.IEAccountCallbackAidlInterface");
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws android.os.RemoteException
		{
			// Codes 1 to 4 map to onSuccessAlt, onFailAlt, onFail and onSuccess in that order, so
			// the sender's numbering decides which method runs, not the declaration order above.
			// For example, code 3 with the string "x" ends in onFail("x").
			switch (code)
			{
			case INTERFACE_TRANSACTION: {
				// Answers a caller asking which descriptor this binder implements; no argument is
				// read.
				reply.writeString("cn.com.chinatelecom.account.android.IEAccountCallbackAidlInterface");
				return true;
			}
			case 1: {
				// enforceInterface throws SecurityException when the token written by the sender
				// differs, so a call meant for another interface never reaches the methods.
				data.enforceInterface("cn.com.chinatelecom.account.android.IEAccountCallbackAidlInterface");
				String _arg0 = data.readString();
				this.onSuccessAlt(_arg0);
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface("cn.com.chinatelecom.account.android.IEAccountCallbackAidlInterface");
				String _arg1 = data.readString();
				this.onFailAlt(_arg1);
				reply.writeNoException();
				return true;
			}
			case 3: {
				data.enforceInterface("cn.com.chinatelecom.account.android.IEAccountCallbackAidlInterface");
				String _arg2 = data.readString();
				this.onFail(_arg2);
				reply.writeNoException();
				return true;
			}
			case 4: {
				data.enforceInterface("cn.com.chinatelecom.account.android.IEAccountCallbackAidlInterface");
				String _arg3 = data.readString();
				this.onSuccess(_arg3);
				reply.writeNoException();
				return true;
			}
			}
	        // Any other code falls through to Binder, which handles its built-in transactions and
	        // returns false for the rest.
	        return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
