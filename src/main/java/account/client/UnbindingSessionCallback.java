/*
 * Callback for TokenSession that parses each result with the session's parser, reports it to the
 * session's listener and then calls unbindToken to release mTokenConnection. onFail takes a
 * different path: it opens the remote activity named by TokenSession's byte arrays, and neither
 * reports nor unbinds. The listener runs before the unbind, so it is called while the token
 * binding is still in place.
 */
package account.client;

import android.content.ComponentName;
import android.content.Intent;

import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;

import account.aidl.AccountCallback.AccountCallbackStub;
import auth.client.remote.util.ByteStrings;

/**
 * Forwards remote results to the session's listener and unbinds the token service afterwards;
 * {@link #onFail} opens a remote activity instead.
 */
public class UnbindingSessionCallback extends AccountCallbackStub {

	public UnbindingSessionCallback(TokenSession session) {
		mSession = session;
	}

	public final TokenSession mSession;

    @Override
    public void onSuccess(String resultXml) {
        RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		mSession.parser.parse(result, resultXml);
        mSession.mListener.onSuccess(result);
		// After this unbind, the session has to rebind the token service before another token
		// request can reach it.
		mSession.unbindToken();
    }

    @Override
    public void onFail(String resultXml) {

        ComponentName component = new ComponentName(
			ByteStrings.decode(TokenSession.packageName),
			ByteStrings.decode(TokenSession.activityClass));
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No unbindToken here, so the token binding outlives an onFail.
        mSession.mContext.startActivity(intent);
    }

    @Override
    public void onSuccessAlt(String resultXml) {
        RequestLoginResponseInfo result = new RequestLoginResponseInfo();
        mSession.parser.parse(result, resultXml);
        mSession.mListener.onSuccess(result);
		mSession.unbindToken();
    }

    @Override
    public void onFailAlt(String resultXml) {
        RequestLoginResponseInfo result = new RequestLoginResponseInfo();
        mSession.parser.parse(result, resultXml);
        mSession.mListener.onFail(result);
		// A reported Alt failure also releases the token binding, like both success paths.
		mSession.unbindToken();
    }
}
