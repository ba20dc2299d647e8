/*
 * Uses the same bind-then-request flow as AuthClient for the token and code services, but sends
 * product type 1. mTokenConnection and mCodeConnection send their request from onServiceConnected
 * using mAppId, mAppSecret and mCallback, and report a disconnect to mListener as code 80402.
 * unbindToken releases the token binding and is called by UnbindingSessionCallback after a result.
 * bindCode drops any earlier code binding before binding again. The session callbacks use parser,
 * mListener, mContext, packageName and activityClass.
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
import account.aidl.GetTokenInterface;
import account.aidl.GetTokenInterface.GetTokenStub;
import auth.client.remote.util.ByteStrings;
import auth.client.remote.util.ResponseParser;

/**
 * <p>Binds to the remote token and code services and requests a token or a code through them.
 */
public class TokenSession {

		/**
		 * Called by both connections on disconnect and by the session callbacks after parsing.
		 */
		public EAuthResultListener mListener;
		public AccountCallback mCallback;
		public GetTokenInterface mTokenService;
		public GetCodeInterface mCodeService;
		public Context mContext;
		/**
		 * Shared by both connections: set true on connect, and set false by unbindToken or when
		 * bindCode drops an old binding.
		 */
		public boolean mBound = false;
		public String mAppId;
		public String mAppSecret;

		/**
		 * Package of the token and code services and of the activity the session callbacks open
		 * from onFail.
		 */
		public static final byte[] packageName =
			{0x69, 0x64, 0x24, 0x69, 0x65, 0x67, 0x24, 0x69, 0x62, 0x63, 0x64, 0x6b, 0x7e, 0x6f, 0x66, 0x6f,
			 0x69, 0x65, 0x67, 0x24, 0x6b, 0x69, 0x69, 0x65, 0x7f, 0x64, 0x7e, 0x24, 0x6b, 0x64, 0x6e, 0x78,
			 0x65, 0x63, 0x6e};

		public static final byte[] tokenAction =
			{0x69, 0x65, 0x67, 0x24, 0x49, 0x7e, 0x4b, 0x69, 0x69, 0x65, 0x7f, 0x64, 0x7e, 0x24, 0x6d, 0x6f,
			 0x7e, 0x5e, 0x65, 0x61, 0x6f, 0x64};

		/**
		 * Class name of the activity that StayBoundSessionCallback and UnbindingSessionCallback
		 * start from onFail.
		 */
		public static final byte[] activityClass =
			{0x69, 0x64, 0x24, 0x69, 0x65, 0x67, 0x24, 0x69, 0x62, 0x63, 0x64, 0x6b, 0x7e, 0x6f, 0x66, 0x6f,
			 0x69, 0x65, 0x67, 0x24, 0x6b, 0x69, 0x69, 0x65, 0x7f, 0x64, 0x7e, 0x24, 0x66, 0x63, 0x68, 0x24,
			 0x68, 0x6b, 0x79, 0x6f, 0x24, 0x7f, 0x63, 0x24, 0x4b, 0x7f, 0x7e, 0x62, 0x4b, 0x69, 0x7e, 0x63,
			 0x7c, 0x63, 0x7e, 0x73};

		public static final byte[] codeAction =
			{0x69, 0x65, 0x67, 0x24, 0x49, 0x7e, 0x4b, 0x69, 0x69, 0x65, 0x7f, 0x64, 0x7e, 0x24, 0x6d, 0x6f,
			 0x7e, 0x49, 0x65, 0x6e, 0x6f};

		/**
		 * Connection to the token service; requests a token once bound.
		 */
		public ServiceConnection mTokenConnection = new ServiceConnection() {

        	@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

            	mBound = true;
            	mTokenService = GetTokenStub.asInterface(service);
            	try {
                	// Product type 1 is sent. A RemoteException is only printed, so the listener
                	// is not told.
                	mTokenService.requestToken(mAppId, mAppSecret, 1, mCallback);
               	} catch (RemoteException e) {
                	e.printStackTrace();
            	}
        	}

        	@Override
			public void onServiceDisconnected(ComponentName name) {
            	RequestLoginResponseInfo result = new RequestLoginResponseInfo();
            	// A lost service process is reported as failure code 80402.
            	result.result = 80402;
            	result.msg = "Unsuccessful binding service";
            	mListener.onFail(result);
        	}
    	};

		/**
		 * Connection to the code service; requests a code once bound.
		 */
    	public ServiceConnection mCodeConnection = new ServiceConnection() {

        	@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
            	mBound = true;
            	mCodeService = GetCodeStub.asInterface(service);
            	try {
                	// Same argument order as the token request; the code arrives through
                	// mCallback.
                	mCodeService.requestCode(mAppId, mAppSecret, 1, mCallback);
               	} catch (RemoteException e) {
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
		 * Shared with the session callbacks, which fill a fresh RequestLoginResponseInfo per
		 * result.
		 */
		public ResponseParser parser = new ResponseParser();

    	public void unbindToken() {

			Intent intent = new Intent();
        	intent.setPackage(ByteStrings.decode(packageName));
       		intent.setAction(ByteStrings.decode(tokenAction));
        	// unbindService throws IllegalArgumentException if mTokenConnection is not currently
        	// bound, so each call needs a bind before it. mTokenService keeps its reference
        	// afterwards.
        	mContext.unbindService(mTokenConnection);
        	mBound = false;
    	}

    	public void bindCode() {

        	// If the code connection had connected, mCodeConnection is unbound before the new bind.
        	// unbindService requires that it is the registered connection.
        	if (mCodeService != null) {
        		Intent intent = new Intent();
        		intent.setPackage(ByteStrings.decode(packageName));
        		intent.setAction(ByteStrings.decode(tokenAction));
        		// The unbind and the bind below use the same connection object, which must be
        		// released before it is registered again.
        		mContext.unbindService(mCodeConnection);
        		// Clearing the reference means the next bindCode skips this unbind unless a
        		// connect has happened since.
        		mCodeService = null;
				mBound = false;
			}
	
			Intent intent = new Intent();
        	intent.setPackage(ByteStrings.decode(packageName));
       		intent.setAction(ByteStrings.decode(codeAction));
        	// BIND_AUTO_CREATE starts the service if needed; mCodeConnection sends the request
        	// once connected.
        	mContext.bindService(intent, mCodeConnection, Context.BIND_AUTO_CREATE);
    	}

}
