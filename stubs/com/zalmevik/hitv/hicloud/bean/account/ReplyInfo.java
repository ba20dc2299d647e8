// Stand-in for the cloud SDK's account reply base bean (com.zalmevik.hitv.hicloud.bean.account.ReplyInfo): the error
// of a failed account reply, null on success.
package com.zalmevik.hitv.hicloud.bean.account;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

import java.io.Serializable;

public class ReplyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private ErrorInfo error;

	public ErrorInfo getError() {
		return error;
	}
}
