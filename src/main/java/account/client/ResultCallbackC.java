/*
 * Callback for AuthClient that forwards three of the four results through the client's parser and
 * listener. onFail does not reach the listener; it starts an activity in the remote package
 * instead. A failure therefore reaches mListener.onFail only through onFailAlt.
 */
package account.client;

import android.content.ComponentName;
import android.content.Intent;

import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;

import account.aidl.AccountCallback.AccountCallbackStub;
import auth.client.remote.util.ByteStrings;

/**
 * Forwards remote results to the client's listener; {@link #onFail} opens a remote activity instead.
 */
public class ResultCallbackC extends AccountCallbackStub {

	/**
	 * The client's fields are read when a result arrives, so mContext and mListener must be set by
	 * then.
	 */
	public ResultCallbackC(AuthClient client) {
		mClient = client;
	}

	public final AuthClient mClient;

	@Override
	public void onSuccess(String resultXml) {
		RequestLoginResponseInfo response = new RequestLoginResponseInfo();
		mClient.parser.parse(response, resultXml);
		mClient.mListener.onSuccess(response);
	}

	@Override
	public void onFail(String resultXml) {


		// The class name is decoded from AuthClient.codeAction, the same bytes used as the code
		// service's action.
		ComponentName component = new ComponentName(
			ByteStrings.decode(AuthClient.packageName),
			ByteStrings.decode(AuthClient.codeAction));
		Intent intent = new Intent();
		intent.setComponent(component);
		// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is not
		// an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// resultXml is not read on this path, and the listener gets no callback.
		mClient.mContext.startActivity(intent);

	}

	@Override
	public void onSuccessAlt(String resultXml) {

		RequestLoginResponseInfo response = new RequestLoginResponseInfo();
		mClient.parser.parse(response, resultXml);
		mClient.mListener.onSuccess(response);
	}

	@Override
	public void onFailAlt(String resultXml) {

		RequestLoginResponseInfo response = new RequestLoginResponseInfo();
		mClient.parser.parse(response, resultXml);
		// Unlike onFail, this failure is parsed and reported to the listener.
		mClient.mListener.onFail(response);
	}
}
