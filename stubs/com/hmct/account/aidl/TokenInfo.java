// Stand-in for the account app's AIDL token result (com.hmct.account.aidl.TokenInfo): error code ("0" success) and the
// sign-on reply.
package com.hmct.account.aidl;

import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;

public class TokenInfo {

	private String errcode;
	private SignonReplyInfo replayInfo;

	public String getErrcode() {
		return errcode;
	}

	public SignonReplyInfo getReplayInfo() {
		return replayInfo;
	}
}
