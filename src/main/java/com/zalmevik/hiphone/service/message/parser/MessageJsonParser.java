/*
 * Base for parsers that turn the JSON string in data into a BaseInfo. Callers supply data through
 * the constructor or setData, call parse, and then read getResult.
 */
package com.zalmevik.hiphone.service.message.parser;

import com.zalmevik.hitv.hicloud.bean.global.BaseInfo;

public abstract class MessageJsonParser {
	protected static final String TAG = "MessageJsonParser";
	
	protected String data = "";
	protected BaseInfo result;

	public MessageJsonParser() {
	}

	public MessageJsonParser(String data) {
		this.data = data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public BaseInfo getResult() {
		return this.result;
	}

	public abstract void parse();
}
