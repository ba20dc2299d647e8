// Stand-in for the operator account library's login result (com.cn21.hisenseaidl.auth.RequestLoginResponseInfo).
package com.cn21.hisenseaidl.auth;

public class RequestLoginResponseInfo {

	public int result;
	public String msg;
	public String tokenCode;
}
