/*
 * Same forwarding as ResultCallbackA: each of the four results is parsed with the client's parser
 * into a fresh RequestLoginResponseInfo and passed to the client's listener. Success and
 * Alt-success reach onSuccess, and fail and Alt-fail reach onFail.
 */
package account.client;

import com.cn21.hisenseaidl.auth.RequestLoginResponseInfo;

import account.aidl.AccountCallback.AccountCallbackStub;

/**
 * Forwards every remote result to the client's listener.
 */
public class ResultCallbackB extends AccountCallbackStub {

	/**
	 * mClient's parser, listener and context are looked up on each callback, not copied here.
	 */
	public ResultCallbackB(AuthClient client) {
		mClient = client;
	}

	public final AuthClient mClient;

	@Override
	public void onSuccess(String resultXml) {
		RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		mClient.parser.parse(result, resultXml);
		mClient.mListener.onSuccess(result);
	}

	@Override
	public void onFail(String resultXml) {
		RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		mClient.parser.parse(result, resultXml);
		mClient.mListener.onFail(result);
	}

	@Override
	public void onSuccessAlt(String resultXml) {
		RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		mClient.parser.parse(result, resultXml);
		// The Alt variant is indistinguishable from onSuccess once it reaches the listener.
		mClient.mListener.onSuccess(result);
	}

	@Override
	public void onFailAlt(String resultXml) {
		RequestLoginResponseInfo result = new RequestLoginResponseInfo();
		mClient.parser.parse(result, resultXml);
		mClient.mListener.onFail(result);
	}
}
