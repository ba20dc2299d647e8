/*
 * Callback for TokenSession that parses results with the session's parser and passes them to the
 * session's listener, leaving the service bindings untouched. onFail instead opens the activity
 * named by TokenSession.packageName and activityClass and ignores its string. A failure therefore
 * reaches the listener only through onFailAlt.
 */
package account.client;

import android.content.ComponentName;
import android.content.Intent;

import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;

import account.aidl.AccountCallback.AccountCallbackStub;
import auth.client.remote.util.ByteStrings;

/**
 * Forwards remote results to the session's listener; {@link #onFail} opens a remote activity instead.
 */
public class StayBoundSessionCallback extends AccountCallbackStub {

	/**
	 * The session is read at call time, so mListener and mContext must be set before a result
	 * arrives.
	 */
	public StayBoundSessionCallback(TokenSession session) {
		mSession = session;
	}

	public final TokenSession mSession;

	/**
	 * Same forwarding as UnbindingSessionCallback but never unbinds, so the session stays bound after a
	 * result.
	 */
	@Override
	public void onSuccess(String resultXml) {
		RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		mSession.parser.parse(result, resultXml);
		mSession.mListener.onSuccess(result);
	}

	@Override
	public void onFail(String resultXml) {

		// Package and class are decoded from the session's byte arrays on every call.
		ComponentName component = new ComponentName(
			ByteStrings.decode(TokenSession.packageName),
			ByteStrings.decode(TokenSession.activityClass));
		Intent intent = new Intent();
		intent.setComponent(component);
		// NEW_TASK allows the start from a Context that may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mSession.mContext.startActivity(intent);
	}

	@Override
	public void onSuccessAlt(String resultXml) {
		RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		mSession.parser.parse(result, resultXml);
		// Alt-success is reported the same way as onSuccess.
		mSession.mListener.onSuccess(result);
	}

	@Override
	public void onFailAlt(String resultXml) {
		// No unbindToken follows, unlike in UnbindingSessionCallback, so the token connection
		// stays registered.
		RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		mSession.parser.parse(result, resultXml);
		mSession.mListener.onFail(result);
	}
}
