package com.zalmevik.appstore.sdk.parser;

import com.zalmevik.appstore.sdk.bean.global.ErrorData;
import com.zalmevik.appstore.sdk.bean.mobile.AppStoreDataReply;
import com.zalmevik.appstore.sdk.util.SDKUtil;

/**
 * Base for response parsers. A subclass's parse() must set result, and errorInfo on failure,
 * before getResult() is called, because getResult() uses result without a null check.
 */
public abstract class AppStoreDataParser {
	/**
	 * save result string value
	 */
	protected String data = "";
	private String encode = "UTF-8";
	
	protected final String rootTag = "root";
	protected final String errorCodeTag = "error_code";
	protected final String errorNameTag = "error_name";
	
	protected ErrorData errorInfo = null;
	protected AppStoreDataReply result = null;
	
	protected String temp = "";
	/**
	 * flag for the end tag of XML
	 */
	protected boolean endTag = false;
	/**
	 * flag for the start tag of XML
	 */
	protected boolean startElementFlag=false;
	
	/**
	 * signature verify result, default is "1"
	 */
	private String signatureVerifyResult = "1";
	
	/**
	 * Leaves data empty until setData is called.
	 */
	protected AppStoreDataParser() {
	}

	protected AppStoreDataParser(String data) {
		this.data = data;
		decryptData();
	}
	
	public void setData(String data) {
		this.data = data;
		decryptData();
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}
	
	/**
	 * data decryption, currently does nothing
	 */
	private void decryptData() {
	}
	
	/**
	 * parse signatureServer tag
	 */
	public void preParse() {
		// This local shadows the field. Only a non-empty signatureServer value replaces the
		// default "1".
		String data = SDKUtil.getElementValueByName(this.data, "signatureServer");
		if(!SDKUtil.isEmpty(data)) {
			this.signatureVerifyResult = data;
		}
	}
	
	/**
	 * parse response data from server
	 */
    public abstract void parse();

	/**
	 * get result of parser
	 * 
	 * @return the result of parser
	 */
	public AppStoreDataReply getResult() {
		// Status "1" means error and "0" success. Empty data always gives "1", with whatever
		// errorInfo parse() left, which may be null.
		if(!SDKUtil.isEmpty(data)) {
			if(errorInfo != null) {
				result.setStatus("1");
				result.setErrorData(errorInfo);
			} else {
				result.setStatus("0");
			}
			// The raw text is attached only when data is non-empty.
			result.setOriginalData(data);
		} else{
			result.setStatus("1");
			result.setErrorData(errorInfo);
		}
		result.setSignatureVerified(signatureVerifyResult);
		return result;
	}
}
