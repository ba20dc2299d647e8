/*
 * Reply for a third-party login. It extends ReplyInfo with a nested Response that carries a result
 * code, a bind status, an AppSignonReplyInfo and a ThirdLoginInfo.
 */
package com.zalmevik.hiphone.base.bean;

import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.ThirdLoginInfo;

public class ThirdLoginReply extends ReplyInfo {

	private static final long serialVersionUID = 5348538265104186135L;
	/**
	 * Null until setResponse is called, so readers need a null check before reaching the nested
	 * fields.
	 */
	private Response response;

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}
	
	/**
	 * A static nested class, so a Response holds no reference to its enclosing reply and can be
	 * created on its own.
	 */
	public static class Response {

		private int resultCode;
		
		private int bindStatus;
		
		private AppSignonReplyInfo loginInfo;
		
		private ThirdLoginInfo thirdLoginInfo;

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public int getBindStatus() {
			return bindStatus;
		}

		public void setBindStatus(int bindStatus) {
			this.bindStatus = bindStatus;
		}

		public AppSignonReplyInfo getLoginInfo() {
			return loginInfo;
		}

		public void setLoginInfo(AppSignonReplyInfo loginInfo) {
			this.loginInfo = loginInfo;
		}

		public ThirdLoginInfo getThirdLoginInfo() {
			return thirdLoginInfo;
		}

		public void setThirdLoginInfo(ThirdLoginInfo thirdLoginInfo) {
			this.thirdLoginInfo = thirdLoginInfo;
		}
		
	}
	
}
