/*
 * Drives three remote requests, for a token, a code and a login code, each by binding a service
 * whose package and action are stored as byte arrays and decoded with ByteStrings.decode. A bind
 * method starts the connection. When the matching ServiceConnection reports connected, it wraps
 * the binder with that stub's asInterface and sends the request with mAppId, mAppSecret, product
 * type 2 and mCallback. Results return through mCallback, which the ResultCallback classes
 * implement by parsing with parser and calling mListener. mContext, mListener, mCallback, mAppId
 * and mAppSecret are read inside the callbacks, so they must be set before a bind.
 */
package account.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cn21.hisenseaidl.auth.EAuthResultListener;
import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;

import account.aidl.AccountCallback;
import account.aidl.GetCodeInterface;
import account.aidl.GetCodeInterface.GetCodeStub;
import account.aidl.GetLoginCodeInterface;
import account.aidl.GetLoginCodeInterface.GetLoginCodeStub;
import account.aidl.GetTokenInterface;
import account.aidl.GetTokenInterface.GetTokenStub;
import auth.client.remote.util.ByteStrings;
import auth.client.remote.util.ResponseParser;

/**
 * <p>Binds to the remote account services and requests a token, a code or a login code through them.
 */
public class AuthClient {

	/**
	 * Called without a null check from every onServiceDisconnected here and from the result
	 * callbacks.
	 */
	public EAuthResultListener mListener;
	public GetTokenInterface mTokenService;
	public GetCodeInterface mCodeService;
	public GetLoginCodeInterface mLoginCodeService;
	/**
	 * Binder sent with every request; the remote service reports results through it.
	 */
	public AccountCallback mCallback;
	public Context mContext;
	/**
	 * Shared by all three connections. Whichever connects sets it true, and a bind method that
	 * drops its own earlier connection sets it false, so it does not say which service is bound.
	 */
	public boolean mBound = false;
	public String mAppId;
	public String mAppSecret;

	/**
	 * Package of the remote services, decoded with ByteStrings.decode each time an intent is
	 * built.
	 */
	public static final byte[] packageName =
		{0x69, 0x64, 0x24, 0x69, 0x65, 0x67, 0x24, 0x69, 0x62, 0x63, 0x64, 0x6b, 0x7e, 0x6f, 0x66, 0x6f, 0x69, 0x65,
		 0x67, 0x24, 0x6b, 0x69, 0x69, 0x65, 0x7f, 0x64, 0x7e, 0x24, 0x6b, 0x64, 0x6e, 0x78, 0x65, 0x63, 0x6e};

	/**
	 * Each action selects which service a bind reaches; codeAction is also used by ResultCallbackC
	 * as an activity class name.
	 */
	public static final byte[] tokenAction =
		{0x69, 0x65, 0x67, 0x24, 0x49, 0x7e, 0x4b, 0x69, 0x69, 0x65, 0x7f, 0x64, 0x7e, 0x24, 0x6d, 0x6f,
		 0x7e, 0x5e, 0x65, 0x61, 0x6f, 0x64};

	public static final byte[] codeAction =
		{0x69, 0x65, 0x67, 0x24, 0x49, 0x7e, 0x4b, 0x69, 0x69, 0x65, 0x7f, 0x64, 0x7e, 0x24, 0x6d, 0x6f,
		 0x7e, 0x49, 0x65, 0x6e, 0x6f};

	public static final byte[] loginCodeAction =
		{0x69, 0x65, 0x67, 0x24, 0x49, 0x7e, 0x4b, 0x69, 0x69, 0x65, 0x7f, 0x64, 0x7e, 0x24, 0x6d, 0x6f,
		 0x7e, 0x46, 0x65, 0x6d, 0x63, 0x64, 0x49, 0x65, 0x6e, 0x6f};

	/**
	 * The request is sent from onServiceConnected, so nothing is requested until the system
	 * completes the bind.
	 */
	public ServiceConnection mTokenConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			mBound = true;
			mTokenService = GetTokenStub.asInterface(service);
			try {
				// Product type 2 is sent here, where TokenSession sends 1. A RemoteException is
				// only printed, and mListener hears nothing in that case.
				mTokenService.requestToken(mAppId, mAppSecret, 2, mCallback);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			// Invoked when the bound service's process goes away; the listener receives result
			// code 80402.
			RequestLoginResponseInfo result = new RequestLoginResponseInfo();
			result.result = 80402;
			result.msg = "Unsuccessful binding service";
			mListener.onFail(result);
		}
	};

	/**
	 * Same flow as mTokenConnection, but for the login-code service.
	 */
	public ServiceConnection mLoginCodeConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			mBound = true;
			mLoginCodeService = GetLoginCodeStub.asInterface(service);
			try {
				mLoginCodeService.requestLoginCode(mAppId, mAppSecret, 2, mCallback);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			RequestLoginResponseInfo result = new RequestLoginResponseInfo();
			result.result = 80402;
			result.msg = "Unsuccessful binding service";
			mListener.onFail(result);
		}
	};

	/**
	 * Same flow as mTokenConnection, but for the code service.
	 */
	public ServiceConnection mCodeConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBound = true;
			mCodeService = GetCodeStub.asInterface(service);
			try {
				mCodeService.requestCode(mAppId, mAppSecret, 2, mCallback);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			RequestLoginResponseInfo result = new RequestLoginResponseInfo();
			result.result = 80402;
			result.msg = "Unsuccessful binding service";
			mListener.onFail(result);
		}
	};

	/**
	 * Shared by the ResultCallback classes to fill a RequestLoginResponseInfo from the result
	 * string.
	 */
	public ResponseParser parser = new ResponseParser();

	/**
	 * Bind {@link #mLoginCodeConnection}.
	 */
	public void bindLoginCode() {

		// If the login code connection had connected, it is unbound before the new bind.
		// unbindService requires that this connection is the one registered.
		if (mLoginCodeService != null) {
			Intent intent = new Intent();
			intent.setPackage(ByteStrings.decode(packageName));
			intent.setAction(ByteStrings.decode(loginCodeAction));
			// mLoginCodeService is set only in onServiceConnected, so a bind that has not yet
			// connected is not unbound here.
			mContext.unbindService(mLoginCodeConnection);
			// Clearing the reference keeps the next bindLoginCode from unbinding the same
			// connection twice.
			mLoginCodeService = null;
			mBound = false;
		}
		
		Intent intent = new Intent();
		intent.setPackage(ByteStrings.decode(packageName));
		intent.setAction(ByteStrings.decode(loginCodeAction));
		// BIND_AUTO_CREATE starts the service if needed; the request itself goes out later from
		// mLoginCodeConnection.
		mContext.bindService(intent, mLoginCodeConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Bind {@link #mTokenConnection}.
	 */
	public void bindToken() {

		// Unbinds mTokenConnection if it had connected. It must be the registered connection for
		// unbindService to accept it.
		if (mTokenService != null) {
			Intent intent = new Intent();
			intent.setPackage(ByteStrings.decode(packageName));
			intent.setAction(ByteStrings.decode(tokenAction));
			// Unbinding before rebinding matters because the same ServiceConnection object is
			// reused for the new bind.
			mContext.unbindService(mTokenConnection);
			mTokenService = null;
			mBound = false;
		}
		
		Intent intent = new Intent();
		intent.setPackage(ByteStrings.decode(packageName));
		intent.setAction(ByteStrings.decode(tokenAction));
		// The token request follows asynchronously in mTokenConnection.onServiceConnected.
		mContext.bindService(intent, mTokenConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Bind {@link #mCodeConnection}.
	 */
	public void bindCode() {

		// Drops an earlier binding of mCodeConnection before binding it again.
		if (mCodeService != null) {
			Intent intent = new Intent();
			intent.setPackage(ByteStrings.decode(packageName));
			intent.setAction(ByteStrings.decode(codeAction));
			// Unbinds the same connection object that the bind below registers again.
			mContext.unbindService(mCodeConnection);
			mCodeService = null;
			mBound = false;
		}

		Intent intent = new Intent();
		intent.setPackage(ByteStrings.decode(packageName));
		intent.setAction(ByteStrings.decode(codeAction));
		// The request is sent once mCodeConnection.onServiceConnected runs.
		mContext.bindService(intent, mCodeConnection, Context.BIND_AUTO_CREATE);
	}
}
