/*
 * Callback binder for AuthClient that turns each remote result string into a
 * RequestLoginResponseInfo with the client's parser and hands it to the client's listener. Both
 * success methods go to onSuccess and both failure methods go to onFail, so the listener cannot
 * tell the Alt variants apart.
 */
package account.client;

import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;

import account.aidl.AccountCallback.AccountCallbackStub;

/**
 * Forwards every remote result to the client's listener.
 */
public class ResultCallbackA extends AccountCallbackStub {

	/**
	 * The client is held rather than its listener, so mListener is read at call time and may be
	 * set after construction.
	 */
	public ResultCallbackA(AuthClient client) {
		mClient = client;
	}

	public final AuthClient mClient;

	@Override
	public void onSuccess(String resultXml) {

		RequestLoginResponseInfo response = new RequestLoginResponseInfo();
		// A new response object is filled for each call, so one result never overwrites another.
		mClient.parser.parse(response, resultXml);
		mClient.mListener.onSuccess(response);
	}

	@Override
	public void onFail(String resultXml) {
		RequestLoginResponseInfo response = new RequestLoginResponseInfo();
		mClient.parser.parse(response, resultXml);
		mClient.mListener.onFail(response);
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
		// onFailAlt reports exactly as onFail does.
		mClient.mListener.onFail(response);
	}
}
